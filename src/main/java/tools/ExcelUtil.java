/*
 * Writes plan records to an .xls workbook with Apache POI in two steps. createWorkbook makes the
 * file with a header row, then writeRecords reopens it and appends one row per record below
 * whatever the first sheet already holds. writeRecords needs the file to exist first. Both methods
 * print any IOException and return without telling the caller.
 */
package tools;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import app.database.plan.CompletePlanDetail;
import time.DateUtil;

/** 把记录写成 Excel（.xls）文件 */
public class ExcelUtil {
    /**
     * Holds the twelve earthly branches, each covering two clock hours, indexed from the hour in
     * writeRecords.
     */
    private static final String SHICHEN = "子丑寅卯辰巳午未申酉戌亥";

    /** 新建只有表头一行的工作簿 */
    public static void createWorkbook(String path, String sheetTitle, String[] titles) {
        // Both resources close in reverse order after the write, and any existing file at path is
        // overwritten.
        try (HSSFWorkbook workbook = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(path)) {
            HSSFRow row = workbook.createSheet(sheetTitle).createRow(0);
            for (int i = 0; i < titles.length; i++) {
                row.createCell(i).setCellValue(titles[i]);
            }
            workbook.write(out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 每条记录一行：日期、名称、时辰、开始时间、结束时间、期间记录的时间、备注 */
    public static void writeRecords(List<CompletePlanDetail> records, String path) {
        try {
            HSSFWorkbook workbook;
            // The input stream is closed before the same path is opened again for writing.
            try (FileInputStream in = new FileInputStream(path)) {
                workbook = new HSSFWorkbook(in);
            }
            HSSFSheet sheet = workbook.getSheetAt(0);
            for (CompletePlanDetail record : records) {
                // getLastRowNum is the last used index, so each record lands just below it. With
                // only the header present, the first record goes to row 1.
                HSSFRow row = sheet.createRow(sheet.getLastRowNum() + 1);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(record.startTime);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                row.createCell(0).setCellValue(DateUtil.formatDate(record.startTime));
                row.createCell(1).setCellValue(record.name);
                // (hour + 1) / 2 % 12 maps hours 23 and 0 to index 0 (子), hours 1 and 2 to index 1
                // (丑), and so on.
                row.createCell(2).setCellValue(SHICHEN.charAt((hour + 1) / 2 % 12) + "时");
                row.createCell(3).setCellValue(DateUtil.formatTime(record.startTime));
                row.createCell(4).setCellValue(DateUtil.formatTime(record.completeTime));
                // The length runs from beginTime, not startTime, to completeTime, and is counted
                // in whole seconds.
                row.createCell(5).setCellValue(DateUtil.formatDuration((record.completeTime - record.beginTime) / 1000));
                row.createCell(6).setCellValue(record.text == null ? "" : record.text);
            }
            try (FileOutputStream out = new FileOutputStream(path)) {
                workbook.write(out);
            }
            workbook.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

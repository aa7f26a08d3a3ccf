package common;

/**
 * Texts of the actions linked to a plan (the plan's company field).
 */
public class AppUtils {

    /**
     * "1,<label>,<package>" open an app, "2,<minutes>" lock the phone, "3" go home, "4" lock for
     * the countdown, "5" exit the app.
     */
    public static String companyMessage(String company) {
        String[] parts = company.split(",");
        switch (parts[0]) {
            case "1":
                return "打开 " + parts[1];
            case "2":
                return "锁机 " + parts[1] + " 分钟";
            case "3":
                return "回到桌面";
            case "4":
                return "锁机（跟随倒计时）";
            case "5":
                return "退出应用";
            default:
                return company;
        }
    }
}

package app.database.plan;

import java.util.List;

/**
 * Reads and writes the NFC tags of the plans (table NFC2). AppDatabase hands it out through
 * getNfcDao().
 */
public interface NfcDao {
    NfcTag findById(String id);

    List<NfcTag> findAllByPid(int pid);

    void insert(NfcTag... tags);

    void deleteByPid(int pid);
}

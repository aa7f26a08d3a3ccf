package app.base;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;

public class NfcActivity extends BaseActivity {

    public NfcAdapter nfcAdapter;
    public PendingIntent pendingIntent;
    
    @Override
    public void onResume() {
        super.onResume();
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(this, pendingIntent,
                    null, null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                        getClass()),
                0);
    }
}

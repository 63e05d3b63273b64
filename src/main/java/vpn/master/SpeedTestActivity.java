/*
 * Downloads the whole test file on a worker thread and turns bytes and elapsed time into a
 * per-second rate. It then posts that rate, or a failure text on any IOException, back to the
 * result view on the main thread.
 */
package vpn.master;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.blinkt.openvpn.core.OpenVPNService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import pro.vpn_master.fast_free.hotspot_shield.R;

/**
 * Measures the download speed from the test address (R.string.speed_test_url) off the main
 * thread and shows it.
 */
public class SpeedTestActivity extends AppCompatActivity {
    TextView speedResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_test);
        speedResult = findViewById(R.id.speed_result);
        // The blocking download runs on its own thread because Android refuses network access on
        // the main thread.
        new Thread(this::measureDownloadSpeed).start();
    }

    private void measureDownloadSpeed() {
        String result;
        long start = System.nanoTime();
        long bytes = 0;
        try (InputStream in = new URL(getString(R.string.speed_test_url)).openStream()) {
            byte[] buffer = new byte[16384];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes += n;
            }
            // Bytes over elapsed nanoseconds, scaled to seconds: 2,000,000 bytes in 500,000,000 ns
            // gives 4,000,000 bytes/s; max(1, ...) stops a zero elapsed time from dividing by
            // zero.
            long bytesPerSecond = bytes * 1_000_000_000L / Math.max(1, System.nanoTime() - start);
            result = OpenVPNService.humanReadableByteCount(bytesPerSecond, true, getResources());
        } catch (IOException e) {
            result = getString(R.string.speed_test_failed);
        }
        // result is assigned in both the try and the catch, so it is not effectively final and the
        // lambda needs this copy.
        String shown = result;
        runOnUiThread(() -> speedResult.setText(shown));
    }
}

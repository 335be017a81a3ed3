package com.dorsavik.vpn;

import com.dorsavik.vpn.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVpnService;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

import backend.BackendServer;

/**
 * README's start command: starts the backend stand-in, then the app the way Android would (the
 * application, then the launcher activity), and takes commands one a line from the file named by
 * -Dcommands or from stdin: wait MS, tap ID, back, screen, shot FILE. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    @Test
    public void run() throws Exception {
        BackendServer backend = AppHost.startBackend();
        AppHost host = new AppHost();
        String file = System.getProperty("commands", "");
        try (BufferedReader in = new BufferedReader(file.isEmpty()
                ? new InputStreamReader(System.in) : new FileReader(file))) {
            // the device's VPN consent: given before, unless -Dvpn.consent=ask
            if (!"ask".equals(System.getProperty("vpn.consent"))) ShadowVpnService.setPrepareResult(null);
            host.launch(SplashActivity.class);
            host.pump(200);
            String line;
            while ((line = in.readLine()) != null) {
                String[] w = line.trim().split("\\s+", 2);
                System.out.println("> " + line.trim());
                try {
                    switch (w[0]) {
                        case "wait": host.pump(Long.parseLong(w[1])); break;
                        case "tap": host.tap(w[1]); break;
                        case "back": host.back(); break;
                        case "screen": System.out.print(host.screen()); break;
                        case "shot": host.shot(w[1]); System.out.println("wrote " + w[1]); break;
                        case "": break;
                        default: System.out.println("unknown command: " + w[0]);
                    }
                } catch (RuntimeException e) {
                    System.out.println("error: " + e);
                }
            }
        } finally {
            backend.stop();
        }
    }
}

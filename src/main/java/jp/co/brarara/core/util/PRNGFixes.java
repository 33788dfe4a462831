package jp.co.brarara.core.util;

import android.os.Build;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Provider;
import java.security.SecureRandomSpi;
import java.security.Security;

/**
 * Fixes for the weak default SecureRandom of Android 4.1 to 4.3: on those versions a provider
 * that reads /dev/urandom is put first, so every new SecureRandom draws from the kernel. Later
 * versions need nothing.
 */
public final class PRNGFixes {

    private static final String TAG = PRNGFixes.class.getSimpleName();

    private static final int VERSION_CODE_JELLY_BEAN_MR2 = 18;

    private static final File URANDOM_FILE = new File("/dev/urandom");

    private PRNGFixes() {
    }

    /**
     * Applies the fix where the platform needs it
     */
    public static void apply() {
        // SDK 18 is Android 4.3, so only 4.3 and earlier get the provider.
        if (Build.VERSION.SDK_INT > VERSION_CODE_JELLY_BEAN_MR2) {
            return;
        }
        // The provider is inserted only when it does not already head the SHA1PRNG list, so a
        // repeated apply adds nothing.
        Provider[] providers = Security.getProviders("SecureRandom.SHA1PRNG");
        if (providers == null || providers.length == 0
                || !LinuxPRNGSecureRandomProvider.class.equals(providers[0].getClass())) {
            // Position 1 is the highest priority, so this provider answers first.
            Security.insertProviderAt(new LinuxPRNGSecureRandomProvider(), 1);
        }
        // This is logged on each call for an affected version, whether or not the provider was
        // inserted now.
        LogUtils.info(TAG, "SecureRandom reads " + URANDOM_FILE);
    }

    /**
     * Provider of the /dev/urandom backed SHA1PRNG
     */
    private static class LinuxPRNGSecureRandomProvider extends Provider {
        LinuxPRNGSecureRandomProvider() {
            super("LinuxPRNG", 1.0, "A Linux-specific random number provider that uses /dev/urandom");
            // Registering under SHA1PRNG makes requests for that algorithm reach this engine.
            put("SecureRandom.SHA1PRNG", LinuxPRNGSecureRandom.class.getName());
            put("SecureRandom.SHA1PRNG ImplementationType", "Software");
        }
    }

    /**
     * SecureRandom engine that reads /dev/urandom and mixes given seeds into it
     */
    public static class LinuxPRNGSecureRandom extends SecureRandomSpi {
        private static final Object sLock = new Object();

        @Override
        protected void engineSetSeed(byte[] bytes) {
            // The kernel pool mixes written bytes in; a failure leaves it as it was.
            try (FileOutputStream out = new FileOutputStream(URANDOM_FILE)) {
                out.write(bytes);
            } catch (IOException e) {
                LogUtils.warn(TAG, "Failed to mix seed into " + URANDOM_FILE);
            }
        }

        @Override
        protected void engineNextBytes(byte[] bytes) {
            // One lock for all instances, so reads from different SecureRandom objects never run
            // at once.
            synchronized (sLock) {
                try (DataInputStream in = new DataInputStream(new FileInputStream(URANDOM_FILE))) {
                    in.readFully(bytes);
                } catch (IOException e) {
                    // A failed read throws rather than return bytes that were not filled.
                    throw new SecurityException("Failed to read from " + URANDOM_FILE, e);
                }
            }
        }

        @Override
        protected byte[] engineGenerateSeed(int size) {
            byte[] seed = new byte[size];
            // Seeds come from the same /dev/urandom source as the random bytes.
            engineNextBytes(seed);
            return seed;
        }
    }
}

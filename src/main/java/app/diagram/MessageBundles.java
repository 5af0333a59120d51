package app.diagram;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/** The shared bundle of user-visible texts, read from messages.properties on the class path. */
public final class MessageBundles {

    private static MessageBundle bundle;

    private MessageBundles() {
    }

    /** Null when the class path holds no messages.properties. */
    public static synchronized MessageBundle getBundle() {
        // The bundle is read once and cached. The lock keeps concurrent first calls from reading
        // it twice.
        if (bundle == null) {
            InputStream in = MessageBundles.class.getResourceAsStream("/messages.properties");
            if (in == null) {
                // A missing file is not cached, so every call looks for it again.
                return null;
            }
            Properties texts = new Properties();
            // A UTF-8 reader is used because Properties.load(InputStream) would read the file as
            // ISO-8859-1.
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                texts.load(reader);
            } catch (IOException ex) {
                // On a read error nothing is cached, so the next call tries again.
                throw new UncheckedIOException(ex);
            }
            bundle = new MessageBundle(texts);
        }
        return bundle;
    }
}

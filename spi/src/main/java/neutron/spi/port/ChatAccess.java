/*
 * Re-presents the chat history: a Presentation turns the retained messages into rows with a prefix
 * and suffix, and sets scale, limits, background, shadow, slide-in and what a click copies.
 * restorePresentation hands chat back to the game's own wrapping.
 */
package neutron.spi.port;

import java.util.List;

import neutron.spi.HookInstaller;

/** Chat presentation. */
public interface ChatAccess {

    /** Whether every chat hook is active. */
    boolean available(HookInstaller installer);

    /** Re-wraps the chat history through this presentation. */
    void setPresentation(Presentation presentation);

    /** Drops the presentation and any display filter, returning chat to the game. */
    void restorePresentation();

    /** One received chat message. */
    interface Message {

        /** The text without formatting codes. */
        String plainText();

        /** When the message arrived (System.currentTimeMillis), or 0 when not known. */
        long receivedMillis();

        /** Equal for messages that may stack into one row, or null when the message can't stack. */
        Object stackingKey();
    }

    /** A message as shown: the message with text before and after it. */
    final class Row {
        public final Message message;
        public final String prefix;
        public final String suffix;

        public Row(Message message, String prefix, String suffix) {
            this.message = message;
            this.prefix = prefix;
            this.suffix = suffix;
        }
    }

    /** How chat is shown. */
    interface Presentation {

        /** The rows to show for the messages, newest first. */
        List<Row> rows(List<Message> messages);

        /** The chat scale to use in place of this one. */
        float scale(float vanilla);

        /** How many messages are kept and shown. */
        int historyLimit();

        /** The vertical slide-in offset this long after the newest message arrived. */
        float slide(long nanosSinceMessage);

        /** The background colour to use in place of this one. */
        int background(int vanilla);

        /** Whether chat text has a shadow. */
        boolean textShadow();

        /** The text a click on the row copies, or null; the row is null off any row. */
        String textToCopy(Row row, int button, boolean pressed);
    }
}

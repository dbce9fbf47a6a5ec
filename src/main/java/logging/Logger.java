package logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public final class Logger {

    private static final Tree[] EMPTY_TREES = {};
    private static final List<Tree> trees = new ArrayList<>();
    static volatile Tree[] treeArray = EMPTY_TREES;
    /**
     * Fan-out tree behind the static log(); it forwards each call to every planted tree and never
     * formats or writes anything itself.
     */
    private static final Tree forest = new Tree() {
        @Override
        public void log(String message, Object... args) {
            // Reads the volatile array once, so a plant() running at the same time cannot change
            // the set of trees partway through this loop.
            final Tree[] trees0 = treeArray;
            for (Tree tree : trees0) {
                tree.log(message, args);
            }
        }

        @Override
        protected void logMessage(int priority, String tag, String message, Throwable t) {
            // Never called
            throw new AssertionError("Missing override for log method.");
        }
    };

    /**
     * With no tree planted, the array is empty and the call does nothing.
     */
    public static void log(String message, Object... args) {
        forest.log(message, args);
    }

    /**
     * Trees cannot be removed, and the same tree planted twice receives every message twice.
     */
    public static void plant(Tree tree) {
        if (tree == null) {
            throw new NullPointerException("tree == null");
        }
        if (tree == forest) {
            throw new IllegalArgumentException("Cannot plant Timber into itself.");
        }
        synchronized (trees) {
            trees.add(tree);
            // A fresh array is published on each plant, so readers iterate a stable snapshot
            // without taking the lock.
            treeArray = trees.toArray(new Tree[trees.size()]);
        }
    }

    public static abstract class Tree {
        /**
         * Per-thread, so a tag set on one thread is never used for a message logged on another.
         */
        final ThreadLocal<String> explicitTag = new ThreadLocal<>();

        String popTag() {
            String tag = explicitTag.get();
            if (tag != null) {
                explicitTag.remove();
            }
            return tag;
        }

        /**
         * Every message sent through this entry point goes out at level 3 and without a throwable.
         */
        public void log( String message, Object... args) {
            prepareLog(3, null, message, args);
        }

        protected boolean isTagLoggable(String tag, int level) {
            return isLoggable(level);
        }

        /**
         * Order matters: the tag is taken first, then the level check, then formatting, so a
         * dropped message costs no formatting work.
         */
        private void prepareLog(int level, Throwable t, String message, Object... args) {

            // Removes the tag from this thread, so it applies to this one message only.
            String tag = popTag();

            if (!isTagLoggable(tag, level)) {
                return;
            }

            // Consume tag even when message is not loggable so that next message is correctly tagged.

            if (message != null && message.length() == 0) {
                // An empty message is handled the same way as null.
                message = null;
            }

            if (message == null) {
                if (t == null) {
                    return; // Swallow message if it's null and there's no throwable.
                }
                message = stackTraceToString(t);
            } else {
                // Formatting runs only when args are given, so a message with no args that
                // contains '%' passes through as written.
                if (args.length > 0) {
                    message = formatMessage(message, args);
                }
                if (t != null) {
                    // With both a message and a throwable, the stack trace is appended after a
                    // newline.
                    message += "\n" + stackTraceToString(t);
                }
            }

            logMessage(level, tag, message, t);
        }

        /**
         * Formats a log message with optional arguments.
         */
        protected String formatMessage(String message, Object[] args) {
            return String.format(message, args);
        }

        /**
         * Writes the full trace into memory, including causes; 256 is only the starting buffer
         * size.
         */
        private String stackTraceToString(Throwable t) {
            StringWriter sw = new StringWriter(256);
            PrintWriter pw = new PrintWriter(sw, false);
            t.printStackTrace(pw);
            pw.flush();
            return sw.toString();
        }

        /**
         * Determine whether or not to log a message.
         *
         * @param priority Log level. See {@link android.util.Log} for level constants.
         * @deprecated Use {@link #isTagLoggable(String, int)}.
         */
        @Deprecated
        protected boolean isLoggable(int priority) {
            return true;
        }

        /**
         * Write a log message to its destination.
         *
         * @param priority Log level. See {@link android.util.Log} for level constants.
         * @param tag      Explicit tag. May be {@code null}.
         * @param message  Formatted log message or exception stack trace. May not be {@code null}.
         * @param t        Accompanying exceptions. May be {@code null}.
         */
        protected abstract void logMessage(int priority, String tag, String message, Throwable t);
    }
}

package welroren.secsignersigg;

/**
 * Thread and process ids
 */
public class ThreadUtils {

    public static long getThreadId(Thread thread) {
        return thread.getId();
    }

    public static long getProcessId() {
        return ProcessHandle.current().pid();
    }
}

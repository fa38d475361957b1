// Stand-in for Google Play services' Tasks: tasks that are already complete.
package taskutil;

import tasks.TaskImpl;

public final class Tasks {
    public static TaskImpl forException(Exception exception) {
        TaskImpl task = new TaskImpl();
        task.fail(exception);
        return task;
    }

    public static TaskImpl forAccount(Object account) {
        TaskImpl task = new TaskImpl();
        task.complete(account);
        return task;
    }
}

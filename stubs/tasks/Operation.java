// Stand-in for Google Play services' Task: the result of an asynchronous call.
package tasks;

public interface Operation {
    boolean isSuccessful();

    Object getResult();

    /** Takes a CompleteListener, an AuthTaskListener or a SuccessListener. */
    Operation addOnCompleteListener(Object listener);
}

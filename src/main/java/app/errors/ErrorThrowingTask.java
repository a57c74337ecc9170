/*
 * Rethrows a stored Throwable when run, as the cause of a new IllegalStateException on whatever
 * thread runs the task; both type branches throw the same way.
 */
package app.errors;

public final class ErrorThrowingTask implements Runnable
{
    public final Throwable error;
    public final int type;

    public ErrorThrowingTask(final int type, final Throwable error) {
        this.type = type;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                throw new IllegalStateException(this.error);
            }
            default: {
                throw new IllegalStateException(this.error);
            }
        }
    }
}

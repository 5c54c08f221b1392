package nl.knowledgeplaza.util;

/**
 * Told about the progress of a job; the job polls cancel() to learn whether it must stop.
 */
public abstract class ProgressListener {

	public abstract void init(long min, long max);

	public abstract void begin();

	public abstract void progress(long progress, String note);

	/**
	 * The job polls this; true means it must stop.
	 */
	public abstract boolean cancel();

	public abstract void done();
}

// Stand-in for the platform's kinds of pooled task.
package kd.bos.ext.fi.thread;

public enum TaskType {
    TMBRM_ARCHIVE_GENERATE_CODATA
}

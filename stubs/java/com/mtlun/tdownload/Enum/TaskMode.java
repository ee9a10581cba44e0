// Replacement for tdownload's TaskMode: a task's network condition (ALL: any network) and whether it
// shows download UI (TRUE). Downloads here run on any network and show no notification.
package com.mtlun.tdownload.Enum;

public class TaskMode {
    public enum Condition {ALL}

    public enum Action {TRUE}
}

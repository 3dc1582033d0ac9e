/*
 * Stand-in for the Getui push SDK's GTNotificationMessage: a notification message as handed to
 * GTIntentService.onNotificationMessageArrived / onNotificationMessageClicked (the app reads nothing
 * of it, so it carries nothing).
 */
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTNotificationMessage implements Serializable {
}

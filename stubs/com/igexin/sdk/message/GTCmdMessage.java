// Stand-in for the Getui push SDK (not served): the result of a push command (the stand-in sends no commands).
package com.igexin.sdk.message;

public class GTCmdMessage {
}

// Stand-in for the Getui push SDK's command result; the push stand-in sends none.
package com.igexin.sdk.message;

public class GTCmdMessage {
}

// Stand-in for the Getui push SDK's pass-through message; the push stand-in sends none.
package com.igexin.sdk.message;

public class GTTransmitMessage {
}

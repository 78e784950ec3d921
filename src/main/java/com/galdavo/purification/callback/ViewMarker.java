/*
 * Empty marker interface; implementing it adds no methods or behaviour.
 */
package com.galdavo.purification.callback;

public interface ViewMarker {

}

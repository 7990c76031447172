/*
 * Declares an empty package-private class with no fields, methods or constructors.
 */
package com.bradalio.radio.ui;

class EventSwitchMap {
}

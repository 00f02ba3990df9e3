/*
 * Anything shown with a title and identified by a navigation id.
 */
package com.torvolio.miri.studio.core.models;

public interface NavigationObject {
    String getTitle();
    String getNavigationId();
}

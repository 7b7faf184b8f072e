// Stand-in for the ksoap2 client (not served by any registry here): common base of reply nodes.
package org.ksoap2.serialization;

/**
 * Empty here; in ksoap2 it keeps an element's attributes.
 */
public class AttributeContainer {
}

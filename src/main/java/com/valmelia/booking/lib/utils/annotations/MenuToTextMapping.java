package com.valmelia.booking.lib.utils.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Menu items whose icon gets a text label: the label and alignment at the same index as the item.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MenuToTextMapping {
    int[] menuItemIds();

    int[] menuLabelIds();

    int[] menuLabelAlign();
}

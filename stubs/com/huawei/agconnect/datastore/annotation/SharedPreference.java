/*
 * Stand-in for AGConnect's SharedPreference annotation (com.huawei.agconnect:agconnect-core), which
 * no registry this build reaches serves: marks a field kept in a SharedPreferences file under a key.
 */
package com.huawei.agconnect.datastore.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SharedPreference {
    String fileName();

    String key();
}

/*
 * String task names grouped in a source-retained annotation; each constant is implicitly public
 * static final and usable as a plain string.
 */
package com.pax.paxsemilinklibrary.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TaskType {
     String SALE = "sale";
     String PREAUTH = "preAuth";
     String REFUND = "refund";
     String PREAUTH_COMPLETE = "preAuthComplete";
     String PREAUTH_CANCEL = "preAuthCancel";
     String CHECK_BALANCE = "checkBalance";
}

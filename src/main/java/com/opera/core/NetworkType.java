/*
 * Radio technology families set by TelephonyMonitor; only the ordinal is dispatched.
 */
package com.opera.core;

enum NetworkType {

   UNKNOWN,
   GSM,
   CDMA,
   WCDMA

}

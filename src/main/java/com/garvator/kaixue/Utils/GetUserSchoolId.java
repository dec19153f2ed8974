/*
 * Declares a class with no fields or methods.
 */
package com.garvator.kaixue.Utils;

public class GetUserSchoolId {

}

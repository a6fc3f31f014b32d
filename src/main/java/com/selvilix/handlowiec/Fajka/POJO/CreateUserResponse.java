/*
 * Empty type with no fields or methods, so it carries no data.
 */
package com.selvilix.handlowiec.Fajka.POJO;

public class CreateUserResponse {
}

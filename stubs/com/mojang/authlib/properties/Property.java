// Stands in for authlib's Property: a named, optionally signed profile value such as a skin.
package com.mojang.authlib.properties;

public record Property(String name, String value, String signature) {
}

// Stand-in for the Facebook SDK's Profile (com.facebook): no profile is ever current.
package com.facebook;

public class Profile {
}

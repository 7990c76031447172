/*
 * Declares an empty package-private class in the dependency-injection package.
 */
package com.bradalio.radio.di;

class PackageStub {
}

/*
 * Declares an empty package-private class with no members.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

class Placeholder {
}

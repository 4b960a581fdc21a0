// Stand-in for the NIM SDK's ResponseCode: the answer codes the app compares with.
package com.netease.nimlib.sdk

object ResponseCode {
    const val RES_SUCCESS: Short = 200
}

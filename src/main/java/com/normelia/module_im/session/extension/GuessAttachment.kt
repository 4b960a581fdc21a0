package com.normelia.module_im.session.extension

import com.alibaba.fastjson.JSONObject

/**
 * A rock-paper-scissors move (type 3), data `{"value": 1|2|3}`.
 */
class GuessAttachment : CustomAttachment(3) {

    enum class Guess(val value: Int, val desc: String) {
        ROCK(1, "石头"), SCISSORS(2, "剪刀"), PAPER(3, "布")
    }

    var value = Guess.ROCK

    override fun parseData(data: JSONObject?) {
        value = Guess.values().firstOrNull { it.value == data?.getIntValue("value") } ?: Guess.ROCK
    }

    override fun packData(): JSONObject = JSONObject().apply { put("value", value.value) }
}

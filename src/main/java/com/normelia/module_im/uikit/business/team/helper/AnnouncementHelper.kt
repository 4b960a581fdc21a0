package com.normelia.module_im.uikit.business.team.helper

import com.normelia.module_im.uikit.api.NimUIKit
import com.normelia.module_im.uikit.business.team.model.Announcement
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID

/**
 * A team's announcement field holds a JSON array of announcements, the newest first.
 */
object AnnouncementHelper {
    private const val JSON_KEY_ID = "id"
    private const val JSON_KEY_CREATOR = "creator"
    private const val JSON_KEY_TITLE = "title"
    private const val JSON_KEY_CONTENT = "content"
    private const val JSON_KEY_TIME = "time"

    /** The newest [limit] announcements of the team, or null when [announce] is not such JSON. */
    @JvmStatic
    fun getAnnouncements(teamId: String, announce: String?, limit: Int): List<Announcement>? {
        // Null or empty is treated like invalid JSON, which also returns null.
        if (announce.isNullOrEmpty()) return null
        return try {
            val array = JSONArray(announce)
            (0 until minOf(limit, array.length())).map {
                val json = array.getJSONObject(it)
                // Missing keys give "" or 0. An element that is not an object throws
                // JSONException, and the whole call then returns null.
                Announcement(json.optString(JSON_KEY_ID), json.optString(JSON_KEY_CREATOR), json.optString(JSON_KEY_TITLE),
                        json.optString(JSON_KEY_CONTENT), json.optLong(JSON_KEY_TIME))
            }
        } catch (e: JSONException) {
            null
        }
    }

    /** The announcement JSON with a new announcement by the signed-in account put before [announce]'s. */
    @JvmStatic
    fun makeAnnounceJson(announce: String?, title: String, content: String): String {
        val array = try {
            // Invalid old JSON is dropped, so the new announcement starts a fresh array.
            if (announce.isNullOrEmpty()) JSONArray() else JSONArray(announce)
        } catch (e: JSONException) {
            JSONArray()
        }
        val json = JSONObject()
                .put(JSON_KEY_ID, UUID.randomUUID().toString())
                .put(JSON_KEY_CREATOR, NimUIKit.getAccount())
                .put(JSON_KEY_TITLE, title)
                .put(JSON_KEY_CONTENT, content)
                .put(JSON_KEY_TIME, System.currentTimeMillis() / 1000)
        // The new announcement goes first and the old ones follow in their order, keeping the
        // array newest first.
        val result = JSONArray().put(json)
        for (i in 0 until array.length()) result.put(array.get(i))
        return result.toString()
    }
}

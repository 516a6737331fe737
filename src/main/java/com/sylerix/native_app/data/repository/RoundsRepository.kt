/*
 * Wraps one Supabase client as the app's data layer: methods query and write Postgrest tables, and
 * story images go to the stories storage bucket. The current user comes from the auth session
 * through getCurrentUserId; methods that act as that user call requireUserId, which throws when
 * signed out. Counters such as like_count, comment_count, poll option votes and opinion
 * up/downvotes are read back from their row, adjusted in code and written again after the vote or
 * comment row changes. Per-user flags are merged into fetched rows with extra queries.
 */
package com.sylerix.native_app.data.repository

import com.sylerix.native_app.data.model.Comment
import com.sylerix.native_app.data.model.Conversation
import com.sylerix.native_app.data.model.Locum
import com.sylerix.native_app.data.model.Message
import com.sylerix.native_app.data.model.Notification
import com.sylerix.native_app.data.model.Opinion
import com.sylerix.native_app.data.model.OpinionComment
import com.sylerix.native_app.data.model.PollOption
import com.sylerix.native_app.data.model.Post
import com.sylerix.native_app.data.model.Profile
import com.sylerix.native_app.data.model.Reference
import com.sylerix.native_app.data.model.Story

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.annotations.SupabaseExperimental
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.auth.status.SessionStatus
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import io.github.jan.supabase.storage.storage
import io.ktor.http.ContentType

import java.time.Instant
import java.util.UUID

import kotlinx.coroutines.runBlocking
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.put

class RoundsRepository(val client: SupabaseClient) {

    /**
     * One likes row; likePost passes only the post and user, so reactionType is stored as the
     * default "like".
     */
    @Serializable
    data class LikeRow(
        @SerialName("post_id") val postId: Int = 0,
        @SerialName("user_id") val userId: String = "",
        @SerialName("reaction_type") val reactionType: String = "like",
    )

    /**
     * One poll_votes row; votePoll updates an existing row instead of adding a second one for the
     * same post and user.
     */
    @Serializable
    private data class PollVote(
        @SerialName("post_id") val postId: Int = 0,
        @SerialName("user_id") val userId: String = "",
        @SerialName("option_id") val optionId: Int = 0,
    )

    @Serializable
    private data class OpinionVote(
        @SerialName("opinion_id") val opinionId: Int = 0,
        @SerialName("user_id") val userId: String = "",
        val vote: Int = 0,
    )

    private val db get() = client.postgrest

    /** The signed-in user's id; the first read waits for the saved session to be loaded. */
    @get:JvmName("currentUserIdOrNull")
    val currentUserId: String?
        get() = getCurrentUserId()

    /**
     * The JvmName on currentUserId keeps its getter from clashing with this function's JVM name.
     * While the session status is Initializing, runBlocking blocks the calling thread until the
     * saved session has loaded, so a signed-in user is not reported as null at startup.
     */
    fun getCurrentUserId(): String? {
        if (client.auth.sessionStatus.value is SessionStatus.Initializing) {
            runBlocking { client.auth.awaitInitialization() }
        }
        return client.auth.currentUserOrNull()?.id
    }

    /**
     * When signed out, this throws IllegalStateException and ends the calling method.
     */
    private fun requireUserId(): String = getCurrentUserId() ?: throw IllegalStateException("Not signed in")

    // --- Auth ---

    suspend fun signUpWithProfession(
        email: String,
        password: String,
        fullName: String,
        profession: String,
        registrationNumber: String,
    ) {
        val user = client.auth.signUpWith(Email) {
            this.email = email
            this.password = password
        }
        // A user without a session comes back when the server wants the email confirmed first.
        if (user != null) signIn(email, password)
        // The profile row is keyed by whichever session is current at this point; with none, this
        // throws and no profile is inserted.
        val userId = requireUserId()
        db["profiles"].insert(
            Profile(
                id = userId,
                fullName = fullName,
                profession = profession,
                registrationNumber = registrationNumber,
                email = email,
            )
        )
    }

    suspend fun signIn(email: String, password: String) {
        client.auth.signInWith(Email) {
            this.email = email
            this.password = password
        }
    }

    suspend fun signOut() {
        client.auth.signOut()
    }

    // --- Posts ---

    suspend fun fetchPosts(page: Int, pageSize: Int): List<Post> {
        // page is zero-based and range is inclusive: page 2 with pageSize 20 gives rows 40..59,
        // the 41st to 60th newest posts.
        val from = (page * pageSize).toLong()
        val posts = db["posts"].select(Columns.raw("*, profiles(id, full_name, avatar_url, specialty)")) {
            order("created_at", Order.DESCENDING)
            range(from, from + pageSize - 1)
        }.decodeList<Post>()
        // When signed out, posts come back without per-user flags; an empty page also skips the
        // two lookups, which would otherwise run with an empty id list.
        val uid = getCurrentUserId() ?: return posts
        if (posts.isEmpty()) return posts
        val ids = posts.map { it.id }
        // One query covers the whole page; the set holds the post ids this user liked.
        val liked = db["likes"].select {
            filter { eq("user_id", uid); isIn("post_id", ids) }
        }.decodeList<LikeRow>().map { it.postId }.toSet()
        // Maps post id to chosen option id; associate keeps the last row if one post had several.
        val votes = db["poll_votes"].select {
            filter { eq("user_id", uid); isIn("post_id", ids) }
        }.decodeList<PollVote>().associate { it.postId to it.optionId }
        // A post with no vote gets null from the map, so none of its options is marked; posts with
        // null pollOptions keep null.
        return posts.map { post ->
            val voted = votes[post.id]
            post.copy(
                userHasLiked = post.id in liked,
                pollOptions = post.pollOptions?.map { it.copy(userVoted = it.id == voted) },
            )
        }
    }

    /**
     * decodeSingle fails when the row is missing, so the counter updates that use this stop there.
     */
    private suspend fun fetchPostRow(postId: Int): Post =
        db["posts"].select { filter { eq("id", postId) } }.decodeSingle<Post>()

    /** Toggles the user's like of the post and moves its like_count by one. */
    suspend fun likePost(postId: Int) {
        val uid = requireUserId()
        val existing = db["likes"].select {
            filter { eq("post_id", postId); eq("user_id", uid) }
        }.decodeList<LikeRow>()
        // An existing like row means unlike (-1); no row means like (+1).
        val delta = if (existing.isNotEmpty()) {
            db["likes"].delete { filter { eq("post_id", postId); eq("user_id", uid) } }
            -1
        } else {
            db["likes"].insert(LikeRow(postId, uid))
            1
        }
        // The stored like_count plus delta, floored at zero: 3 with an unlike gives 2, and 0 with
        // an unlike stays 0.
        val count = (fetchPostRow(postId).likeCount + delta).coerceAtLeast(0)
        db["posts"].update({ set("like_count", count) }) { filter { eq("id", postId) } }
    }

    suspend fun createPost(content: String, postType: String, imageUrl: String?) {
        db["posts"].insert(buildJsonObject {
            put("user_id", requireUserId())
            put("content", content)
            put("type", postType)
            put("image_url", imageUrl)
        })
    }

    suspend fun createPollPost(question: String, options: List<String>) {
        // Option ids are 1-based positions, which votePoll and fetchPosts match votes against:
        // options Yes and No become ids 1 and 2, both with zero votes.
        val pollOptions = options.mapIndexed { i, text -> PollOption(id = i + 1, text = text, votes = 0) }
        db["posts"].insert(buildJsonObject {
            put("user_id", requireUserId())
            put("content", question)
            put("type", "poll")
            put("poll_question", question)
            put("poll_options", Json.encodeToJsonElement(pollOptions))
        })
    }

    /** Moves the user's one vote on the poll to [optionId]; the option counts follow. */
    suspend fun votePoll(postId: Int, optionId: Int) {
        val uid = requireUserId()
        val previous = db["poll_votes"].select {
            filter { eq("post_id", postId); eq("user_id", uid) }
        }.decodeList<PollVote>().firstOrNull()?.optionId
        // Voting again for the same option writes nothing, so its count is not bumped twice.
        if (previous == optionId) return
        if (previous == null) {
            db["poll_votes"].insert(PollVote(postId, uid, optionId))
        } else {
            db["poll_votes"].update({ set("option_id", optionId) }) {
                filter { eq("post_id", postId); eq("user_id", uid) }
            }
        }
        // Counts are rebuilt from the stored options: A=3, B=1 with previous A and new B becomes
        // A=2, B=2. With no previous vote, only the chosen option gains, and an optionId that is
        // not in the list raises nothing. userVoted is cleared on all options, since fetchPosts
        // sets it per reader.
        val options = fetchPostRow(postId).pollOptions.orEmpty().map {
            when (it.id) {
                optionId -> it.copy(votes = it.votes + 1, userVoted = false)
                previous -> it.copy(votes = (it.votes - 1).coerceAtLeast(0), userVoted = false)
                else -> it.copy(userVoted = false)
            }
        }
        db["posts"].update({ set("poll_options", options) }) { filter { eq("id", postId) } }
    }

    /**
     * Oldest first, each comment with its author's profile embedded.
     */
    suspend fun fetchComments(postId: Int): List<Comment> =
        db["comments"].select(Columns.raw("*, profiles(id, full_name, avatar_url, specialty)")) {
            filter { eq("post_id", postId) }
            order("created_at", Order.ASCENDING)
        }.decodeList()

    suspend fun addComment(postId: Int, content: String) {
        db["comments"].insert(buildJsonObject {
            put("post_id", postId)
            put("user_id", requireUserId())
            put("content", content)
        })
        // comment_count is re-read after the insert and set one higher.
        val count = fetchPostRow(postId).commentCount + 1
        db["posts"].update({ set("comment_count", count) }) { filter { eq("id", postId) } }
    }

    // --- Stories ---

    /** Uploads to the `stories` bucket under a new unique name and returns its public URL. */
    suspend fun uploadStoryImage(bytes: ByteArray, mimeType: String): String {
        // The extension is the mime subtype: image/png gives <uuid>.png, and a type without '/'
        // falls back to jpg. A random name per upload keeps files from replacing each other.
        val path = "${UUID.randomUUID()}.${mimeType.substringAfter('/', "jpg")}"
        val bucket = client.storage.from("stories")
        bucket.upload(path, bytes) { contentType = ContentType.parse(mimeType) }
        // publicUrl builds the URL from the bucket and path without making a request.
        return bucket.publicUrl(path)
    }

    /**
     * There is no limit or age filter: every story row comes back, newest first.
     */
    suspend fun fetchStories(): List<Story> =
        db["stories"].select(Columns.raw("*, profiles(id, full_name, avatar_url, specialty)")) {
            order("created_at", Order.DESCENDING)
        }.decodeList()

    suspend fun fetchStory(id: String): Story? =
        db["stories"].select(Columns.raw("*, profiles(id, full_name, avatar_url, specialty)")) {
            filter { eq("id", id) }
        }.decodeSingleOrNull()

    suspend fun createStory(imageUrl: String?, content: String?, category: String) {
        db["stories"].insert(buildJsonObject {
            // The string id is generated here as a random UUID, not by the database.
            put("id", UUID.randomUUID().toString())
            put("user_id", requireUserId())
            put("image_url", imageUrl)
            put("content", content)
            put("category", category)
        })
    }

    // --- Opinions ---

    /** The same vote again removes it, another vote replaces it; upvotes/downvotes follow. */
    suspend fun voteOnOpinion(opinionId: Int, vote: Int) {
        val uid = requireUserId()
        val previous = db["opinion_votes"].select {
            filter { eq("opinion_id", opinionId); eq("user_id", uid) }
        }.decodeList<OpinionVote>().firstOrNull()?.vote
        // With no row, the vote is inserted; the same value deletes the row, and a different one
        // overwrites it.
        when (previous) {
            null -> db["opinion_votes"].insert(OpinionVote(opinionId, uid, vote))
            vote -> db["opinion_votes"].delete { filter { eq("opinion_id", opinionId); eq("user_id", uid) } }
            else -> db["opinion_votes"].update({ set("vote", vote) }) {
                filter { eq("opinion_id", opinionId); eq("user_id", uid) }
            }
        }
        // The vote that now counts; 0 when a repeated vote was removed.
        val added = if (previous == vote) 0 else vote
        val opinion = db["opinions"].select { filter { eq("id", opinionId) } }.decodeSingle<Opinion>()
        // Trace previous 1, vote -1: up loses one and down gains one. Trace previous 1, vote 1:
        // added is 0, so up just loses one. Only 1 and -1 move the counters, and both are floored
        // at zero below.
        val up = opinion.upvotes + (if (added == 1) 1 else 0) - (if (previous == 1) 1 else 0)
        val down = opinion.downvotes + (if (added == -1) 1 else 0) - (if (previous == -1) 1 else 0)
        db["opinions"].update({
            set("upvotes", up.coerceAtLeast(0))
            set("downvotes", down.coerceAtLeast(0))
        }) { filter { eq("id", opinionId) } }
    }

    suspend fun fetchOpinion(id: Int): Opinion? {
        val opinion = db["opinions"].select(Columns.raw("*, profiles(id, full_name, avatar_url, specialty)")) {
            filter { eq("id", id) }
        }.decodeSingleOrNull<Opinion>() ?: return null
        // When signed out, userVote stays as decoded; when signed in, it becomes the user's vote,
        // or null if there is none.
        val uid = getCurrentUserId() ?: return opinion
        val vote = db["opinion_votes"].select {
            filter { eq("opinion_id", id); eq("user_id", uid) }
        }.decodeList<OpinionVote>().firstOrNull()?.vote
        return opinion.copy(userVote = vote)
    }

    suspend fun fetchOpinionComments(opinionId: Int): List<OpinionComment> =
        db["opinion_comments"].select(Columns.raw("*, profiles(id, full_name, avatar_url, specialty)")) {
            filter { eq("opinion_id", opinionId) }
            order("created_at", Order.ASCENDING)
        }.decodeList()

    suspend fun addOpinionComment(opinionId: Int, content: String) {
        db["opinion_comments"].insert(buildJsonObject {
            put("opinion_id", opinionId)
            put("user_id", requireUserId())
            put("content", content)
        })
        // The same read-then-increment of comment_count as addComment, applied to the opinions
        // row.
        val opinion = db["opinions"].select { filter { eq("id", opinionId) } }.decodeSingle<Opinion>()
        db["opinions"].update({ set("comment_count", opinion.commentCount + 1) }) { filter { eq("id", opinionId) } }
    }

    suspend fun createOpinion(title: String, content: String, specialtyTag: String?, references: List<Reference>) {
        db["opinions"].insert(buildJsonObject {
            put("user_id", requireUserId())
            put("title", title)
            put("content", content)
            put("specialty_tag", specialtyTag)
            put("references", Json.encodeToJsonElement(references))
        })
    }

    // --- Profiles ---

    suspend fun fetchProfile(userId: String): Profile? =
        db["profiles"].select { filter { eq("id", userId) } }.decodeSingleOrNull()

    /**
     * fields maps column names to string values and is sent unchanged, so the caller picks which
     * columns change.
     */
    suspend fun updateProfile(userId: String, fields: Map<String, String>) {
        db["profiles"].update(fields) { filter { eq("id", userId) } }
    }

    /** Everyone but the signed-in user, by name. */
    suspend fun fetchProfiles(): List<Profile> {
        // When signed out, no filter is added and every profile is returned.
        val uid = getCurrentUserId()
        return db["profiles"].select {
            if (uid != null) filter { neq("id", uid) }
            order("full_name", Order.ASCENDING)
        }.decodeList()
    }

    // --- Messages ---

    @OptIn(SupabaseExperimental::class)
    suspend fun fetchConversations(): List<Conversation> {
        val uid = requireUserId()
        // Each column is paired with an eq condition on the user id; ConversationFilterFormatter
        // formats each pair, and the joined result, in parentheses, becomes the raw or parameter
        // over the two participant columns.
        val participants = listOf("participant_1" to listOf("eq.$uid"), "participant_2" to listOf("eq.$uid"))
        val conversations = db["conversations"].select {
            params["or"] = listOf("(${participants.joinToString(",", transform = ConversationFilterFormatter)})")
            order("last_message_at", Order.DESCENDING)
        }.decodeList<Conversation>()
        // The other participant is whichever side is not the user; distinct limits each profile to
        // one lookup.
        val otherIds = conversations.map { if (it.participant1 == uid) it.participant2 else it.participant1 }.distinct()
        // With no conversations, there is no profile query with an empty id list.
        if (otherIds.isEmpty()) return conversations
        val profiles = db["profiles"].select { filter { isIn("id", otherIds) } }
            .decodeList<Profile>().associateBy { it.id }
        return conversations.map {
            // A participant with no profile row leaves otherUser null.
            it.copy(otherUser = profiles[if (it.participant1 == uid) it.participant2 else it.participant1])
        }
    }

    suspend fun fetchMessages(conversationId: Int): List<Message> =
        db["messages"].select {
            filter { eq("conversation_id", conversationId) }
            order("created_at", Order.ASCENDING)
        }.decodeList()

    suspend fun sendMessage(conversationId: Int, content: String) {
        db["messages"].insert(buildJsonObject {
            put("conversation_id", conversationId)
            put("sender_id", requireUserId())
            put("content", content)
        })
        // The conversation is updated after the insert so that its preview and the last_message_at
        // ordering in fetchConversations follow the newest message; Instant.now().toString() gives
        // an ISO-8601 UTC time.
        db["conversations"].update({
            set("last_message", content)
            set("last_message_at", Instant.now().toString())
        }) { filter { eq("id", conversationId) } }
    }

    // --- Notifications and locums ---

    suspend fun fetchNotifications(): List<Notification> =
        db["notifications"].select {
            // When signed out, requireUserId throws while the query is being built.
            filter { eq("user_id", requireUserId()) }
            order("created_at", Order.DESCENDING)
        }.decodeList()

    suspend fun fetchLocums(): List<Locum> =
        db["locums"].select { order("created_at", Order.DESCENDING) }.decodeList()
}

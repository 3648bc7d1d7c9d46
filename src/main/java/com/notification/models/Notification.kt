/*
 * Holds a notification payload passed between Android components as a Parcelable, with a Type that
 * picks channel name and importance, and a list of actions. writeToParcel and
 * Creator.createFromParcel must stay in step: each field is written and read at the same position,
 * nullable values go as a presence flag then the value, actions as a count then inline fields, and
 * the type as its constant name.
 */
package com.notification.models

import android.app.PendingIntent
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.IntDef
import androidx.annotation.Keep
import androidx.core.app.NotificationManagerCompat

/**
 * All properties have defaults, so Notification() is valid and the DSL fills it in afterwards;
 * uniqueId, a val, is set only at construction.
 */
@Keep
data class Notification(
    var title: String? = null,
    var body: String? = null,
    var type: Type = Type.OTHERS,
    var imageUri: String? = null,
    var silent: Boolean? = false,
    var deepLink: String? = null,
    var description: String? = null,
    var notificationId: Int = 0,
    var sticky: Boolean = false,
    var minVersion: Int = 236,
    var maxVersion: Int = 236,
    var indefinite: Boolean = false,
    var notifyOnce: Boolean = false,
    var color: Int? = null,
    var actions: MutableList<NotificationAction> = mutableListOf(),
    var deleteIntent: PendingIntent? = null,
    val uniqueId: String? = null
) : Parcelable {

    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(Priority.LOW, Priority.MEDIUM, Priority.HIGH)
    annotation class Priority {
        companion object {
            const val LOW = 0
            const val MEDIUM = 1
            const val HIGH = 2
        }
    }

    /**
     * key, used by fromKey, can differ from the constant name, as OFFER has key OFFERS; OTHERS and
     * APP_UPDATE share the Others channel, and DISMISS has no channel and the default MEDIUM
     * priority.
     */
    @Keep
    enum class Type(val key: String, val channelName: String?, @Priority private val priority: Int = Priority.MEDIUM) : Parcelable {
        RIDE("RIDE", "Ride", Priority.HIGH),
        BIKE("BIKE", "Bike", Priority.MEDIUM),
        PAYMENT("PAYMENT", "Payment", Priority.HIGH),
        KYC("KYC", "Kyc", Priority.HIGH),
        OFFER("OFFERS", "Offers", Priority.MEDIUM),
        OTHERS("OTHERS", "Others", Priority.LOW),
        APP_UPDATE("APP_UPDATE", "Others", Priority.LOW),
        DISMISS("DISMISS", null);

        override fun describeContents(): Int = 0

        /**
         * Writes the constant name, not key, because Creator reads it back with valueOf.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(name)
        }

        // Maps the priority to a notification channel importance.
        fun getPriority(): Int = when (priority) {
            // DISMISS, left at MEDIUM, maps to IMPORTANCE_DEFAULT; a value outside the three
            // constants falls back to low.
            Priority.LOW -> NotificationManagerCompat.IMPORTANCE_LOW
            Priority.MEDIUM -> NotificationManagerCompat.IMPORTANCE_DEFAULT
            Priority.HIGH -> NotificationManagerCompat.IMPORTANCE_MAX
            else -> NotificationManagerCompat.IMPORTANCE_LOW
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Type> = Creator()

            /**
             * Matches key ignoring case, so ride gives RIDE; a null key gives null, but an
             * unmatched non-null key gives OTHERS.
             */
            @JvmStatic
            fun fromKey(key: String?): Type? = key?.let { k ->
                values().firstOrNull { it.key.equals(k, true) } ?: OTHERS
            }
        }

        class Creator : Parcelable.Creator<Type> {
            /**
             * Throws if the string read is null or not a constant name.
             */
            override fun createFromParcel(parcel: Parcel): Type = valueOf(parcel.readString()!!)

            override fun newArray(size: Int): Array<Type?> = arrayOfNulls(size)
        }
    }

    @Keep
    data class NotificationAction(
        var icon: Int,
        var text: String? = null,
        var intent: PendingIntent? = null,
        var deepLink: String? = null,
    ) : Parcelable {
        override fun describeContents(): Int = 0

        /**
         * Notification.writeToParcel reuses this inline, so this order must match Creator below.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(icon)
            out.writeString(text)
            out.writeParcelable(intent, flags)
            out.writeString(deepLink)
        }

        class Creator : Parcelable.Creator<NotificationAction> {
            override fun createFromParcel(parcel: Parcel): NotificationAction = NotificationAction(
                icon = parcel.readInt(),
                text = parcel.readString(),
                intent = parcel.readParcelable(NotificationAction::class.java.classLoader),
                deepLink = parcel.readString(),
            )

            override fun newArray(size: Int): Array<NotificationAction?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<NotificationAction> = Creator()
        }
    }

    /**
     * These are member extensions, callable only where a Notification is the dispatch receiver,
     * such as this + action inside a notification block; they add to actions in place and return
     * Unit.
     */
    operator fun Notification.plus(action: NotificationAction) {
        actions.add(action)
    }

    operator fun Notification.plus(action: Collection<NotificationAction>) {
        actions.addAll(action)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(title)
            writeString(body)
            type.writeToParcel(this, flags)
            writeString(imageUri)
            // A presence flag comes first and the value follows only when present: null writes 0,
            // true writes 1 then 1.
            if (silent == null) writeInt(0)
            else {
                writeInt(1)
                writeInt(if (silent!!) 1 else 0)
            }
            writeString(deepLink)
            writeString(description)
            writeInt(notificationId)
            writeInt(if (sticky) 1 else 0)
            writeInt(minVersion)
            writeInt(maxVersion)
            writeInt(if (indefinite) 1 else 0)
            writeInt(if (notifyOnce) 1 else 0)
            if (color == null) writeInt(0) else {
                writeInt(1)
                writeInt(color!!)
            }
            // The count comes first so the reader knows how many inline actions follow, each
            // without a class header.
            writeInt(actions.size)
            actions.forEach { it.writeToParcel(this, flags) }
            writeParcelable(deleteIntent, flags)
            writeString(uniqueId)
        }
    }

    class Creator : Parcelable.Creator<Notification> {
        override fun createFromParcel(parcel: Parcel): Notification {
            // Named arguments are evaluated in the order written here, so this list must follow
            // writeToParcel's sequence; in silent and color the flag readInt runs before the value
            // readInt.
            return Notification(
                title = parcel.readString(),
                body = parcel.readString(),
                type = Type.CREATOR.createFromParcel(parcel),
                imageUri = parcel.readString(),
                silent = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                deepLink = parcel.readString(),
                description = parcel.readString(),
                notificationId = parcel.readInt(),
                sticky = parcel.readInt() != 0,
                minVersion = parcel.readInt(),
                maxVersion = parcel.readInt(),
                indefinite = parcel.readInt() != 0,
                notifyOnce = parcel.readInt() != 0,
                color = if (parcel.readInt() == 0) null else parcel.readInt(),
                actions = mutableListOf<NotificationAction>().apply {
                    // A count of 0 yields an empty list.
                    repeat(parcel.readInt()) {
                        add(NotificationAction.CREATOR.createFromParcel(parcel))
                    }
                },
                deleteIntent = parcel.readParcelable(Notification::class.java.classLoader),
                uniqueId = parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<Notification?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Notification> = Creator()
    }

}

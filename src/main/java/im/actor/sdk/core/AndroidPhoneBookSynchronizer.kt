/*
 * Mirrors messenger users into the device address book as raw contacts under an app-owned account,
 * and keeps uids it cannot handle yet in two pending sets in the "contacts" preferences. start
 * builds the ContactsController, replays the pending deletes and adds, checks for phone book
 * changes and, given read access, registers an observer that repeats that check on each change.
 * The public add and delete calls run on GlobalScope coroutines and go through the controller.
 * Every change to a pending set holds prefLock while it reads and rewrites the set. The add,
 * delete and lookup paths set ignoreChanges under the controller's lock and clear it when they
 * finish.
 */
package im.actor.sdk.core

import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.annotation.SuppressLint
import android.content.ContentProviderOperation
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.database.Cursor
import android.os.Build
import android.provider.ContactsContract

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil

import im.actor.core.providers.PhoneBookSynchronizer
import im.actor.core.viewmodel.UserVM
import im.actor.runtime.Log
import im.actor.runtime.android.AndroidContext
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Devices
import im.actor.sdk.util.GlobalUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The companion keeps the controller in a static field, and the controller, as an inner class,
 * holds this synchronizer and its Context. The lint suppression covers that static reference.
 */
@SuppressLint("StaticFieldLeak")
class AndroidPhoneBookSynchronizer(private val context: Context) : PhoneBookSynchronizer {
    /**
     * Account type of the app account and of every raw contact this code writes, read once in
     * init.
     */
    val ACCOUNT_TYPE:String
    /**
     * MIME type of the data row that carries the user id on each inserted contact.
     */
    val MIME_TYPE:String

    init {
        ACCOUNT_TYPE = GlobalUtils.getContactsAccountType()
        MIME_TYPE = GlobalUtils.getContactsMimeType()
    }
    companion object {
        val TAG = "AndroidPhoneBookSynchronizer"
        /**
         * Key of a string set of uids, in decimal form, still waiting to be written as contacts;
         * PENDING_DELETE is the matching set for removals.
         */
        private val PENDING_ADD: String = "pendingAdd"
        private val PENDING_DELETE: String = "pendingDelete"
        /**
         * Boolean key read and then cleared by isFirstTime; it defaults to true when absent.
         */
        private val FIRST_TIME: String = "firstTime"

        /**
         * Replaced on each start and read by the observer and the public calls. While it is null,
         * addOrUpdateBalonetContact queues the uid, and deleteAll and deleteBalonetContact do
         * nothing.
         */
        var contactsController: ContactsController? = null

        /**
         * Columns for the permission probes below API 23, where only whether the query throws or
         * returns rows matters.
         */
        private val projectionPhones:Array<String> = arrayOf(
                ContactsContract.Contacts.LOOKUP_KEY,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.LABEL,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.RawContacts.ACCOUNT_TYPE)

        /**
         * Serializes every read-modify-write of the pending sets, whether it comes from the
         * companion or from the controller.
         */
        private val prefLock = Any()
        /**
         * Opens the same "contacts" file as ContactsController.getPref, but through the global
         * AndroidContext; the lock covers only the lookup.
         */
        fun getBalonetContactsPref():SharedPreferences {
            synchronized(prefLock) {
                return AndroidContext.getContext().getSharedPreferences("contacts",Context.MODE_PRIVATE)
            }
        }
    }

    /**
     * The order matters: the controller must exist before checkPending and checkContacts use it.
     * Both launch coroutines, so they return at once. Any throwable is swallowed, so a failure
     * here can leave a new controller with no observer registered.
     */
    override fun start() {
        try {
            contactsController = ContactsController()
            contactsController?.checkPending()
            contactsController?.checkContacts()
            if (hasReadContactsPermission())
                context.contentResolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, PhoneBookObserver())
        }catch (ex:Throwable){}
    }

    /**
     * From API 23 the runtime permission decides. Below that, access is inferred from a phone
     * query: it is true if the query returns at least one row or throws, and false if it returns
     * null or no rows, so an empty phone book reads as no access.
     */
    private fun hasReadContactsPermission(): Boolean {
        if(Build.VERSION.SDK_INT >= 23) {
            return context.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
        }else{
            var cursor: Cursor? = null
            try {
                cursor = context.contentResolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        projectionPhones, null, null, null)
                if (cursor != null) {
                    if (cursor.count != 0)
                        return true
                }
            }catch (ex:Throwable){
                ex.printStackTrace()
                return true
            }finally {
                // The close runs in its own try, so a failure while closing cannot replace the
                // value already returned.
                try{ cursor?.close() }catch (ex:Exception){ ex.printStackTrace() }
            }
            return false
        }
    }

    /**
     * From API 23 this checks WRITE_CONTACTS. Below that it runs the same phone read query as
     * hasReadContactsPermission, with the same true-on-exception rule.
     */
    private fun hasWriteContactsPermission(): Boolean {
        if(Build.VERSION.SDK_INT >= 23) {
            return context.checkSelfPermission(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED
        }else{
            var cursor: Cursor? = null
            try {
                cursor = context.contentResolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        projectionPhones, null, null, null)
                if (cursor != null) {
                    if (cursor.count != 0)
                        return true
                }
            }catch (ex:Throwable){
                ex.printStackTrace()
                return true
            }finally {
                try{ cursor?.close() }catch (ex:Exception){ ex.printStackTrace() }
            }
            return false
        }
    }
    /**
     * A null handler makes onChange arrive on a binder thread. checkContacts only launches an IO
     * coroutine, so the callback stays short.
     */
    private inner class PhoneBookObserver : ContentObserver(null) {

        override fun deliverSelfNotifications(): Boolean {
            return false
        }

        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            // The controller is read on each change, so the observer follows a controller replaced
            // by a later start.
            contactsController?.checkContacts()
        }
    }

    /**
     * A direct update needs a controller, a cached user and at least one phone. A missing user or
     * an empty phone list also sends the uid to PENDING_ADD, where checkPending retries it on a
     * later start.
     */
    override fun addOrUpdateBalonetContact(uid:Int) {
        GlobalScope.launch {
            val user=ActorSDKMessenger.messenger()?.users?.getOrNull(uid.toLong())
            val phones = user?.phones?.get()
            if (contactsController!=null && user!=null && phones!=null && phones.isNotEmpty()) contactsController?.updateBalonetContact(user)
            else{
                val contactsPref=getBalonetContactsPref()
                val pendingAddSet=HashSet<String>()
                // The set returned by getStringSet must not be modified, so it is copied first.
                // commit writes synchronously, unlike the apply calls elsewhere. The lock holds the
                // read with the write, so users added at once keep each other in the set.
                synchronized(prefLock) {
                    val contacts=contactsPref.getStringSet(PENDING_ADD, LinkedHashSet())
                    pendingAddSet.addAll(contacts?.toList() ?: emptyList())
                    pendingAddSet.add(uid.toString())
                    contactsPref.edit().putStringSet(PENDING_ADD, pendingAddSet).commit()
                }
                Log.d(TAG,"contactsController null or uservm so add to pending $uid")
            }
        }
    }

    /**
     * Returns true on the first call and stores false for later calls. The flag comes back after
     * removeAllContactPref clears the file, so the next call returns true again.
     */
    override public fun isFirstTime():Boolean {
        val pref=getBalonetContactsPref().getBoolean(FIRST_TIME,true)
        if (pref)
            synchronized(prefLock) {
                getBalonetContactsPref().edit().putBoolean(FIRST_TIME,false).apply()
            }
        return pref
    }

    /**
     * Clearing the preferences also drops both pending sets and the stored contacts_version.
     * deleteAllContactsAndAccounts launches its own coroutine, so the preferences may be cleared
     * before the provider deletion finishes.
     */
    override fun deleteAll() {
        GlobalScope.launch {
            contactsController?.deleteAllContactsAndAccounts()
            contactsController?.removeAllContactPref()
        }
    }
    override fun deleteBalonetContact(uid: Int) {
        GlobalScope.launch {
            contactsController?.deleteBalonetContact(uid)
        }
    }
    /**
     * Does the contacts-provider work: it writes raw contacts keyed by uid under an account named
     * after the own uid, keeps the pending sets, and detects phone book changes through the raw
     * contact versions.
     */
    inner class ContactsController {
        private val lock = Object()
        /**
         * Set to true before each provider write or lookup in this controller and back to false
         * afterwards, always under lock.
         */
        private var ignoreChanges = false
        /**
         * Uids with an add in flight, guarded by synchronizing on the set itself.
         * getTryingToAddPendingList returns this live set, not a copy.
         */
        private val tryingToAddPendingList=LinkedHashSet<Int>()
        fun getTryingToAddPendingList():Set<Int> = tryingToAddPendingList
        /**
         * Deletes every raw contact under the own-uid account, then removes every account of
         * ACCOUNT_TYPE. Each step catches its own errors, so the account removal runs even when
         * the row deletion fails.
         */
        fun deleteAllContactsAndAccounts(){
            GlobalScope.launch {
                if (!hasWriteContactsPermission()) return@launch
                synchronized(lock) {
                    ignoreChanges = true
                }
                try {
                    // With CALLER_IS_SYNCADAPTER set to true, the provider removes the rows
                    // outright instead of only marking them as deleted.
                    val uri = ContactsContract.RawContacts.CONTENT_URI.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                            .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, ActorSDKMessenger.myUid().toString())
                            .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, ACCOUNT_TYPE).build()
                    context.contentResolver.delete(uri, null as String?, null as Array<String>?)
                }catch (ex:Throwable) {
                    ex.printStackTrace()
                }
                try{
                    val am=AccountManager.get(context)
                    for(account in am.getAccountsByType(ACCOUNT_TYPE)){
                        // A null callback makes removeAccount return at once, so the accounts may
                        // still exist when this loop ends.
                        am.removeAccount(account,null,null)
                    }
                }catch (ex:Throwable) {
                    ex.printStackTrace()
                }
                synchronized(lock) {
                    ignoreChanges = false
                }
            }
        }
        /**
         * Inserts one raw contact and two data rows in a single batch. checkAppAccount runs first
         * so the own-uid account exists; without write access or an account, the uid is queued
         * instead.
         */
        fun addBalonetContact(user: UserVM) {
            GlobalScope.launch {
                val account=checkAppAccount()
                if (!hasWriteContactsPermission()||account==null) {
                    Log.d(TAG,"permission error or null acc so pending added ${user.completeName.get()}")
                    addPendingAdd(user.id)
                    return@launch
                }
                synchronized(lock) {
                    ignoreChanges = true
                }
                try {
                    val ops = java.util.ArrayList<ContentProviderOperation>()
                    // raw contact insert, its sync columns are set after the phone book lookup
                    val builder = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, ActorSDKMessenger.myUid())
                    builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, ACCOUNT_TYPE)
                    val userPhones = user.phones?.get()
                    // Only the first phone is used. A missing or empty list yields "", and the uid
                    // goes back into PENDING_ADD.
                    val number = if (userPhones != null && userPhones.size > 0 && userPhones[0] != null) "${userPhones[0].phone}" else ""
                    var phoneElse = ""
                    if (number.isBlank()) {
                        addPendingAdd(user.id)
                        synchronized(lock) {
                            ignoreChanges = false
                        }
                        return@launch
                    }
                    // For a stored phone of 15551234567, element is "+15551234567". It stays the
                    // number shown in DATA3, while phoneElse may be replaced by the phone book's
                    // own spelling.
                    val element = "+$number"
                    phoneElse = element

                    // While a uid is in this set, further adds for it return early. The entry is
                    // removed once a batch result carries a row uri, or when the add fails.
                    if (!synchronized(tryingToAddPendingList){tryingToAddPendingList.add(user.id)}){
                        // The batch is not run on this path, so ignoreChanges is released here
                        // before returning.
                        synchronized(lock){ignoreChanges=false}
                        return@launch
                    }
                    // The phone contacts are requested on the Main dispatcher, and the callback
                    // starts a new IO coroutine for the batch. The surrounding catch therefore
                    // covers only errors thrown before that callback runs.
                    withContext(Dispatchers.Main){
                        ActorSDKMessenger.messenger().moduleContext.usersModule.userRouter.phoneContacts.then {
                            GlobalScope.launch(Dispatchers.IO) {
                                // prefer the number as it is written in the local phone book
                                for(phoneBookContact in it){
                                    for (pPhone in phoneBookContact.phones){
                                        val pFormattedPhone=getFormattedPhone(pPhone.originalPhoneBookNumber)
                                        // Example with region US: the entry "(555) 123-4567"
                                        // formats to "15551234567", which matches "+15551234567",
                                        // so phoneElse becomes "(555) 123-4567". The break leaves
                                        // only the inner loop, and later entries are compared
                                        // against the replaced value.
                                        if (phoneElse=="+$pFormattedPhone") {
                                            phoneElse=pPhone.originalPhoneBookNumber
                                            Log.d(TAG,"phoneBookContact founded with phone:$phoneElse | ${user.completeName.get()}")
                                            break
                                        }
                                    }
                                }
                                builder.withValue("sync1", phoneElse)
                                builder.withValue("sync2", user.id.toString())
                                // Appending in this order matters, because both data rows
                                // back-reference index 0, which is the id produced by the raw
                                // contact insert.
                                ops.add(ops.size, builder.build())
                                ops.add(ops.size, ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).apply {
                                    withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                                    // For a StructuredName row, GIVEN_NAME is stored in DATA2, the
                                    // column that hasDifferentCompleteNameWithContact compares.
                                    withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                                    withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, user.completeName.get())
                                }.build())
                                ops.add(ops.size, ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).apply {
                                    withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                                    withValue(ContactsContract.Data.MIMETYPE, MIME_TYPE)
                                    withValue(ContactsContract.Data.DATA1, user.id.toString())
                                    withValue(ContactsContract.Data.DATA3, "Message $element")
                                    withValue(ContactsContract.Data.DATA4, user.id.toString())
                                }.build())
                                // When the batch throws, only the in-flight entry is dropped, and
                                // PENDING_ADD is left as it was.
                                val res = try {
                                    context.contentResolver.applyBatch(ContactsContract.AUTHORITY, ops)
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                    synchronized(tryingToAddPendingList){tryingToAddPendingList.remove(user.id)}
                                    null
                                }
                                // Success is judged by the raw contact insert at index 0, whose
                                // last path segment is the new row id. Only a parsed id removes
                                // the uid from PENDING_ADD.
                                if (res != null && !res.isEmpty() && res[0].uri != null) {
                                    val rawContactId = res[0].uri?.lastPathSegment?.toLong()
                                    if (rawContactId != null) {
                                        removePendingAdd(user.id)
                                        Log.d(TAG,"successfully added ${user.completeName.get()} with $phoneElse")
                                    }else{
                                        Log.d(TAG,"failed to add ${user.completeName.get()} with $phoneElse")
                                    }
                                    synchronized(tryingToAddPendingList){tryingToAddPendingList.remove(user.id)}
                                }
                                synchronized(lock) {
                                    ignoreChanges = false
                                }
                            }
                        }.failure {
                            // If the phone contacts request fails, the in-flight entry is dropped
                            // and the uid is queued so that a later checkPending retries it.
                            synchronized(tryingToAddPendingList){tryingToAddPendingList.remove(user.id)}
                            addPendingAdd(user.id)
                            synchronized(lock) {
                                ignoreChanges = false
                            }
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    synchronized(lock) {
                        ignoreChanges = false
                    }
                }
            }
        }

        /**
         * Runs on the caller's thread. Without write access or an account, the uid goes to
         * PENDING_DELETE. Any delete that does not throw removes it from there, even one that
         * matches zero rows.
         */
        fun deleteBalonetContact(uid: Int){
            val account=checkAppAccount()
            if (!hasWriteContactsPermission()||account==null) {
                addPendingDelete(uid)
                return
            }
            synchronized(lock) {
                ignoreChanges = true
            }
            try {
                val uri = ContactsContract.RawContacts.CONTENT_URI.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                        .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, ActorSDKMessenger.myUid().toString())
                        .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, ACCOUNT_TYPE).build()
                // The selection matches rows whose sync2 holds the uid, as written by
                // addBalonetContact. Because uid is an Int, the inlined text holds only digits and
                // possibly a minus sign.
                val number=context.contentResolver.delete(uri, "sync2 = $uid",null)
                Log.d(TAG,"$number number of contact deleted for $uid")
                removePendingDelete(uid)
            }catch (ex:Throwable) {
                ex.printStackTrace()
            }
            synchronized(lock) {
                ignoreChanges = false
            }
        }

        /**
         * Returns at once, and the result of checkContactsInternal is not used here.
         */
        fun checkContacts() {
            GlobalScope.launch(Dispatchers.IO) {
                checkContactsInternal()
            }
        }

        /**
         * Returns false only when some data row for the uid has DATA2 equal to the given name.
         * Missing access, no rows, a read error or no match all give true, which makes
         * updateBalonetContact delete and re-add the contact.
         */
        fun hasDifferentCompleteNameWithContact(uid: Int, userVmCompleteName: String): Boolean {
            val account=checkAppAccount()
            if (!hasWriteContactsPermission()||account==null) return true
            synchronized(lock) {
                ignoreChanges = true
            }
            val uri = ContactsContract.Data.CONTENT_URI.buildUpon()
                    .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, ActorSDKMessenger.myUid().toString())
                    .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, ACCOUNT_TYPE).build()
            val projection = arrayOf<String>(ContactsContract.Data.DATA1,ContactsContract.Data.DATA2)
            val selection = "sync2 = ?"
            val selectionArgs = arrayOf(uid.toString())
            try{
                // use closes the cursor even on the early return inside the loop, and the finally
                // block still clears ignoreChanges.
                context.contentResolver.query(uri, projection, selection, selectionArgs, null).use{ cursor->
                    while (cursor != null && cursor.moveToNext()){
                        val contactName=cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.DATA2))
                        Log.d(TAG, "getBalonetContactCompleteName Cursor: ${cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.DATA1))} | $contactName")
                        if (userVmCompleteName==contactName) {
                            return false
                        }
                    }
                }
            }catch (ex:Exception){
                ex.printStackTrace()
            }finally {
                synchronized(lock) {
                    ignoreChanges = false
                }
            }
            return true
        }

        /**
         * True when at least one raw contact in the own account has sync2 equal to the uid; the
         * loop reads every row only to log it. Missing access or account, or a failed query, gives
         * false.
         */
        fun isBalonetContactExist(uid: Int): Boolean {
            val account=checkAppAccount()
            if (!hasWriteContactsPermission()||account==null) return false
            synchronized(lock) {
                ignoreChanges = true
            }
            var projection = arrayOf<String>("sync1", "sync2")
            val selection = "sync2 = ?"
            val selectionArgs = arrayOf(uid.toString())
            var exist = false
            try {
                context.contentResolver.query(ContactsContract.RawContacts.CONTENT_URI.buildUpon().appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, ActorSDKMessenger.myUid().toString())
                        .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, ACCOUNT_TYPE).build(), projection, selection, selectionArgs, null).use { cursor->
                    while (cursor != null && cursor.moveToNext()){
                        Log.d(TAG, "isBalonetContactExist Cursor: ${cursor.getString(cursor.getColumnIndexOrThrow("sync1"))} | ${cursor.getString(cursor.getColumnIndexOrThrow("sync2"))}")
                        exist = true
                    }
                }
                return exist
            }catch (ex:Throwable){
                ex.printStackTrace()
            }finally {
                synchronized(lock) {
                    ignoreChanges = false
                }
            }
            return false
        }
        /**
         * Runs the lookups on the caller's thread. With no contact it adds one; with a different
         * name it deletes and then adds; with the same name it does nothing. deleteBalonetContact
         * finishes before addBalonetContact launches, so the old row is gone before the new insert
         * starts.
         */
        fun updateBalonetContact(user: UserVM) {
            Log.d(TAG,"trying to add ${user.completeName.get()}")
            if (!isBalonetContactExist(user.id)){
                Log.d(TAG,"not exist ${user.completeName.get()}")
                addBalonetContact(user)
            }
            else{
                Log.d(TAG,"already exist ${user.completeName.get()}")
                if (hasDifferentCompleteNameWithContact(user.id, user.completeName.get())){
                    Log.d(TAG,"${user.completeName.get()} has different name so update it")
                    deleteBalonetContact(user.id)
                    addBalonetContact(user)
                }else{
                    Log.d(TAG,"${user.completeName.get()} has same name")
                }
            }
        }
        /**
         * Same file as getBalonetContactsPref, opened through this synchronizer's own Context.
         */
        private fun getPref():SharedPreferences = context.getSharedPreferences("contacts",Context.MODE_PRIVATE)
        /**
         * The four pending-set helpers share one pattern: copy the stored set, change one uid, and
         * write it back with apply, all under prefLock. Removing an absent uid or adding one
         * already present still rewrites an unchanged set.
         */
        fun removePendingAdd(uid: Int) {
            val pref=getPref()
            synchronized(prefLock) {
                val setOfInts=HashSet(pref.getStringSet(PENDING_ADD, LinkedHashSet())?.toMutableSet() ?: LinkedHashSet())
                setOfInts.remove("$uid")
                pref.edit().putStringSet(PENDING_ADD, setOfInts).apply()
            }
        }
        /**
         * Clears every key in the file, including both pending sets, FIRST_TIME and
         * contacts_version.
         */
        fun removeAllContactPref() {
            val pref=getPref()
            synchronized(prefLock) {
                pref.edit().clear().apply()
            }
        }
        fun removePendingDelete(uid: Int) {
            val pref=getPref()
            synchronized(prefLock) {
                val setOfInts=HashSet(pref.getStringSet(PENDING_DELETE, LinkedHashSet())?.toMutableSet() ?: LinkedHashSet())
                setOfInts.remove("$uid")
                pref.edit().putStringSet(PENDING_DELETE, setOfInts).apply()
            }
        }
        fun addPendingAdd(uid: Int) {
            val pref=getPref()
            synchronized(prefLock) {
                val setOfInts=HashSet(pref.getStringSet(PENDING_ADD, LinkedHashSet())?.toMutableSet() ?: LinkedHashSet())
                setOfInts.add("$uid")
                pref.edit().putStringSet(PENDING_ADD, setOfInts).apply()
            }
        }
        fun addPendingDelete(uid: Int) {
            val pref=getPref()
            synchronized(prefLock) {
                val setOfInts=HashSet(pref.getStringSet(PENDING_DELETE, LinkedHashSet())?.toMutableSet() ?: LinkedHashSet())
                setOfInts.add(uid.toString())
                pref.edit().putStringSet(PENDING_DELETE, setOfInts).apply()
            }
        }
        /**
         * Deletes are replayed before adds, so a uid in both sets is removed first and then added
         * again. Both sets are copied at the start, so uids queued during the replay wait for the
         * next call. A non-numeric entry throws in toInt or toLong and is skipped by the catch.
         */
        fun checkPending() {
            GlobalScope.launch {
                if (!hasWriteContactsPermission()) return@launch
                val contactsPref=getPref()
                val contactsPendingDelete=HashSet(contactsPref.getStringSet(PENDING_DELETE, LinkedHashSet())?.toMutableSet() ?: LinkedHashSet())
                for (pendingDelete in contactsPendingDelete) {
                    try {
                        // deleteBalonetContact is synchronous, so each delete completes before the
                        // next one starts.
                        deleteBalonetContact(pendingDelete.toInt())
                    }catch (ex:Throwable){
                        ex.printStackTrace()
                    }
                }
                val contacts=contactsPref.getStringSet(PENDING_ADD, LinkedHashSet())
                val contactSet= HashSet(contacts?.toMutableSet() ?: LinkedHashSet())
                Log.d(TAG,"trying to add #${contactSet.size} contacts from pending set")
                for (uidS in contactSet){
                    try{
                        val uid=uidS.toLong()
                        val user=ActorSDKMessenger.messenger().users?.getOrNull(uid)
                        Log.d(TAG,"trying to add $uid if userVm not null")
                        // A pending add is retried only when the user is cached and has a phone;
                        // otherwise it stays in PENDING_ADD untouched.
                        if (user!=null) {
                            val phones=user.phones.get()
                            if (phones!=null && phones.isNotEmpty())
                                updateBalonetContact(user)
                        }
                    }catch (ex:Throwable){
                        ex.printStackTrace()
                    }
                }
            }
        }

        /**
         * Concatenates the VERSION of every raw contact into one string and compares it with the
         * string saved under contacts_version. For example, versions 3 and 7 give "37"; if the
         * second becomes 8, "38" differs, so the method saves it and returns true. On first run
         * the stored value is "", so any non-empty address book counts as changed.
         */
        fun checkContactsInternal():Boolean {
            try {
                if (!hasReadContactsPermission()) return false
                val contentResolver=context.contentResolver
                var changed=false
                val prefs=getPref()
                val oldVersion=prefs.getString("contacts_version","") ?: ""
                contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, arrayOf<String>(ContactsContract.RawContacts.VERSION),null,null,null)?.use { cursor ->
                    val builder=StringBuilder()
                    while (cursor.moveToNext()) {
                        builder.append(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.RawContacts.VERSION)))
                    }
                    val newVersion=builder.toString()
                    if(oldVersion!=newVersion){
                        changed=true
                        synchronized(prefLock) {
                            prefs.edit().putString("contacts_version", newVersion).apply()
                        }
                    }
                }
                return changed
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return false
        }
        /**
         * Reduces the app's accounts to one named after the current uid, creating it when needed.
         * For uid 42, an existing account 42 is returned; an existing account 7 is removed and a
         * new 42 is added. appAccounts is not fetched again after the removals, so the check below
         * sees the original list. Any exception gives null, which callers treat like missing write
         * access.
         */
        private fun checkAppAccount():Account? {
            val am=AccountManager.get(context)
            try {
                var appAccounts = am.getAccountsByType(ACCOUNT_TYPE)
                for(accounts in appAccounts){
                    if (accounts.name!=ActorSDKMessenger.myUid().toString()){
                        am.removeAccount(accounts,null,null)
                    }
                }
                if (appAccounts.size>1){
                    for (ii in 1..(appAccounts.size-1))
                        am.removeAccount(appAccounts[ii],null,null)
                }
                val account = when {
                    (appAccounts.size == 1 && appAccounts[0].name == ActorSDKMessenger.myUid().toString()) -> {
                        appAccounts[0]
                    }
                    else -> {
                        val account = Account("${ActorSDKMessenger.myUid()}", ACCOUNT_TYPE)
                        // The Account object is returned even when addAccountExplicitly reports
                        // failure.
                        if (am.addAccountExplicitly(account, "", null))
                            Log.d(TAG, "addAccountExplicitly successfully")
                        else
                            Log.d(TAG, "addAccountExplicitly failed")
                        account
                    }
                }
                return account
            }catch (ex:Exception){
                ex.printStackTrace()
                return null
            }
        }
    }

    /**
     * Turns a number into country code plus national digits, to compare with stored numbers. With
     * region US, "+1 555-123-4567" gives country 1 and national 5551234567, so the result is
     * "15551234567". When parsing fails, all non-digits are stripped instead. Null input gives "".
     */
    fun getFormattedPhone(originalPhoneBookNumber: String?,defaultRegion:String = Devices.getDeviceCountry()): String {
        var replace=""
        if (originalPhoneBookNumber==null) return replace
        val phoneUtil = PhoneNumberUtil.getInstance()
        try {
            val number = phoneUtil.parse(originalPhoneBookNumber, defaultRegion)
            replace = "${number.countryCode}${number.nationalNumber}"
        } catch (e: NumberParseException) {
            replace=originalPhoneBookNumber.replace("\\D".toRegex(), "")
        }
        var finalPhone=""
        try {
            // The Long round trip drops leading zeros and yields "" for an empty digit string or
            // one too long for a Long.
            finalPhone="${replace.toLong()}"
        }catch (ex:Exception){ex.printStackTrace()}
        return finalPhone
    }
}

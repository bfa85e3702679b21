/*
 * Stand-in for the HP-UX native library of the platform pack, built for Linux as libhpux.so.
 *
 * - The file natives of HpuxFileServiceImpl do the work with the Linux system calls.
 * - The record natives of HpuxSoftObj and LegacyHpuxSoftObj (one code for both, registered in
 *   JNI_OnLoad) keep the package registry in memory: a record per hpuxSOp value, each holding its
 *   key and named attributes, each attribute a list of string values. Parents, prerequisites and
 *   compatible versions are the values of ismp_parents, ismp_required and ismp_compat_vers.
 * - The natives of HpuxRegistryServiceImpl start the registry, drop a record, set the debug level
 *   and write every record as text to a file.
 *
 * Keys and versions are stored as text, so a caller always gets a copy: each part is "" for null
 * or "=" and the part with %, | and newlines written as %XX, and the parts are joined by "|".
 * Every failure throws ServiceException with the system's message.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <grp.h>
#include <pwd.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/statvfs.h>
#include <unistd.h>

#define SO_EXCEPTION "com/installshield/wizard/service/ServiceException"
#define KEY_CLASS "com/installshield/product/SoftwareObjectKey"
#define VERSION_CLASS "com/installshield/product/SoftwareVersion"

static void throwSE(JNIEnv *env, int code, const char *msg)
{
    jclass cls = (*env)->FindClass(env, SO_EXCEPTION);
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(ILjava/lang/String;)V");
    (*env)->Throw(env, (jthrowable)(*env)->NewObject(env, cls, ctor, code, (*env)->NewStringUTF(env, msg)));
}

/* what names the step and the file, as in "copy /a to /b". */
static void throwErrno(JNIEnv *env, const char *what, const char *path)
{
    char msg[2048];
    int err = errno;
    snprintf(msg, sizeof msg, "%s %s: %s", what, path, strerror(err));
    throwSE(env, err, msg);
}

/* A malloc'd copy of the Java string, or NULL for null. */
static char *dupString(JNIEnv *env, jstring s)
{
    if (s == NULL)
        return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

/* ---------------------------------------------------------------- file service */

/* The path a busy file is moved aside to, in its own folder. */
static char *asideName(const char *path)
{
    static int count = 0;
    char *aside = malloc(strlen(path) + 48);
    sprintf(aside, "%s.%ld.%d.busy", path, (long)getpid(), ++count);
    return aside;
}

/*
 * Copies src to dest, appending when asked; a new dest takes src's mode. A busy executable at dest
 * (ETXTBSY) is moved aside first and *aside set to where it went. Throws and returns -1 on failure.
 */
static int copyBytes(JNIEnv *env, const char *src, const char *dest, int append, char **aside)
{
    struct stat st;
    char buf[65536];
    ssize_t n = 0;
    int flags = O_WRONLY | O_CREAT | (append ? O_APPEND : O_TRUNC);
    int in = open(src, O_RDONLY);
    if (in < 0 || fstat(in, &st) != 0) {
        throwErrno(env, "copy from", src);
        if (in >= 0)
            close(in);
        return -1;
    }
    int existed = access(dest, F_OK) == 0;
    int out = open(dest, flags, 0600);
    if (out < 0 && errno == ETXTBSY) {
        *aside = asideName(dest);
        if (rename(dest, *aside) == 0) {
            existed = 0;
            out = open(dest, flags, 0600);
        }
    }
    int failed = out < 0 || (!existed && fchmod(out, st.st_mode & 07777) != 0);
    while (!failed && (n = read(in, buf, sizeof buf)) > 0) {
        if (write(out, buf, n) != n)
            failed = 1;
    }
    if (failed || n < 0) {
        failed = 1;
        throwErrno(env, "copy to", dest);
        if (out >= 0)
            close(out);
    } else if (close(out) != 0) {
        failed = 1;
        throwErrno(env, "copy to", dest);
    }
    close(in);
    return failed ? -1 : 0;
}

/* The moved-aside path for the caller to delete at exit, or null. */
static jstring asideResult(JNIEnv *env, char *aside)
{
    jstring result = aside == NULL ? NULL : (*env)->NewStringUTF(env, aside);
    free(aside);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_installshield_wizard_platform_hpux_service_file_HpuxFileServiceImpl_hpuxCopyFile
    (JNIEnv *env, jobject self, jstring jsrc, jstring jdest, jboolean append)
{
    char *src = dupString(env, jsrc), *dest = dupString(env, jdest), *aside = NULL;
    copyBytes(env, src, dest, append, &aside);
    free(src);
    free(dest);
    return asideResult(env, aside);
}

/* A rename, or a copy and a removal across file systems or when appending. */
JNIEXPORT jstring JNICALL Java_com_installshield_wizard_platform_hpux_service_file_HpuxFileServiceImpl_hpuxMoveFile
    (JNIEnv *env, jobject self, jstring jsrc, jstring jdest, jboolean append)
{
    char *src = dupString(env, jsrc), *dest = dupString(env, jdest), *aside = NULL;
    if (append || rename(src, dest) != 0) {
        if (!append && errno != EXDEV)
            throwErrno(env, "move", src);
        else if (copyBytes(env, src, dest, append, &aside) == 0 && unlink(src) != 0)
            throwErrno(env, "remove", src);
    }
    free(src);
    free(dest);
    return asideResult(env, aside);
}

JNIEXPORT jstring JNICALL Java_com_installshield_wizard_platform_hpux_service_file_HpuxFileServiceImpl_hpuxDeleteFile
    (JNIEnv *env, jobject self, jstring jfile)
{
    char *file = dupString(env, jfile), *aside = NULL;
    if (unlink(file) != 0) {
        if (errno != ETXTBSY) {
            throwErrno(env, "delete", file);
        } else {
            aside = asideName(file);
            if (rename(file, aside) != 0)
                throwErrno(env, "move aside", file);
        }
    }
    free(file);
    return asideResult(env, aside);
}

/* stat of the file, or -1 with the exception thrown. */
static int statFile(JNIEnv *env, jstring jfile, struct stat *st)
{
    char *file = dupString(env, jfile);
    int rc = stat(file, st);
    if (rc != 0)
        throwErrno(env, "stat", file);
    free(file);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_installshield_wizard_platform_hpux_service_file_HpuxFileServiceImpl_getFileMode
    (JNIEnv *env, jobject self, jstring jfile)
{
    struct stat st;
    return statFile(env, jfile, &st) == 0 ? (jint)(st.st_mode & 07777) : 0;
}

JNIEXPORT void JNICALL Java_com_installshield_wizard_platform_hpux_service_file_HpuxFileServiceImpl_setFileMode
    (JNIEnv *env, jobject self, jstring jfile, jint mode)
{
    char *file = dupString(env, jfile);
    if (chmod(file, mode) != 0)
        throwErrno(env, "chmod", file);
    free(file);
}

/* The user's or group's name, or its number where it has none. */
static jstring ownerName(JNIEnv *env, jstring jfile, int isGroup)
{
    struct stat st;
    char num[32];
    if (statFile(env, jfile, &st) != 0)
        return NULL;
    struct passwd *pw = isGroup ? NULL : getpwuid(st.st_uid);
    struct group *gr = isGroup ? getgrgid(st.st_gid) : NULL;
    snprintf(num, sizeof num, "%ld", isGroup ? (long)st.st_gid : (long)st.st_uid);
    return (*env)->NewStringUTF(env, pw ? pw->pw_name : gr ? gr->gr_name : num);
}

JNIEXPORT jstring JNICALL Java_com_installshield_wizard_platform_hpux_service_file_HpuxFileServiceImpl_getFileOwner
    (JNIEnv *env, jobject self, jstring jfile)
{
    return ownerName(env, jfile, 0);
}

JNIEXPORT jstring JNICALL Java_com_installshield_wizard_platform_hpux_service_file_HpuxFileServiceImpl_getFileOwnerGroup
    (JNIEnv *env, jobject self, jstring jfile)
{
    return ownerName(env, jfile, 1);
}

/* One of user and group is named; the other stays (-1). */
static void changeOwner(JNIEnv *env, jstring jfile, jstring jname, int isGroup)
{
    char *file = dupString(env, jfile), *name = dupString(env, jname);
    struct passwd *pw = isGroup ? NULL : getpwnam(name);
    struct group *gr = isGroup ? getgrnam(name) : NULL;
    if (pw == NULL && gr == NULL) {
        char msg[1024];
        snprintf(msg, sizeof msg, "no %s named %s", isGroup ? "group" : "user", name);
        throwSE(env, ENOENT, msg);
    } else if (chown(file, pw ? pw->pw_uid : (uid_t)-1, gr ? gr->gr_gid : (gid_t)-1) != 0) {
        throwErrno(env, "chown", file);
    }
    free(file);
    free(name);
}

JNIEXPORT void JNICALL Java_com_installshield_wizard_platform_hpux_service_file_HpuxFileServiceImpl_setFileOwner
    (JNIEnv *env, jobject self, jstring jfile, jstring owner)
{
    changeOwner(env, jfile, owner, 0);
}

JNIEXPORT void JNICALL Java_com_installshield_wizard_platform_hpux_service_file_HpuxFileServiceImpl_setFileOwnerGroup
    (JNIEnv *env, jobject self, jstring jfile, jstring group)
{
    changeOwner(env, jfile, group, 1);
}

/* Times in milliseconds; -1 leaves that time as it is. */
static void setTimes(JNIEnv *env, jstring jfile, jlong accessed, jlong modified)
{
    char *file = dupString(env, jfile);
    struct timespec times[2];
    jlong ms[2] = {accessed, modified};
    for (int i = 0; i < 2; i++) {
        times[i].tv_sec = ms[i] / 1000;
        times[i].tv_nsec = ms[i] < 0 ? UTIME_OMIT : (ms[i] % 1000) * 1000000;
    }
    if (utimensat(AT_FDCWD, file, times, 0) != 0)
        throwErrno(env, "set times of", file);
    free(file);
}

JNIEXPORT void JNICALL Java_com_installshield_wizard_platform_hpux_service_file_HpuxFileServiceImpl_setFileModified
    (JNIEnv *env, jobject self, jstring jfile, jlong time)
{
    setTimes(env, jfile, -1, time);
}

/* Unix keeps no creation time, so created is not used. */
JNIEXPORT void JNICALL Java_com_installshield_wizard_platform_hpux_service_file_HpuxFileServiceImpl_setFileTimes
    (JNIEnv *env, jobject self, jstring jfile, jlong created, jlong modified, jlong accessed)
{
    setTimes(env, jfile, accessed, modified);
}

/* umask can only be read by setting it, so the old mask is put straight back. */
JNIEXPORT jint JNICALL Java_com_installshield_wizard_platform_hpux_service_file_HpuxFileServiceImpl_getSystemUMask
    (JNIEnv *env, jobject self)
{
    mode_t mask = umask(0);
    umask(mask);
    return mask;
}

JNIEXPORT void JNICALL Java_com_installshield_wizard_platform_hpux_service_file_HpuxFileServiceImpl_setSystemUMask
    (JNIEnv *env, jobject self, jint mask)
{
    umask(mask & 0777);
}

/* The bytes free to a user who is not root. */
JNIEXPORT jlong JNICALL Java_com_installshield_wizard_platform_hpux_service_file_HpuxFileServiceImpl_getPartitionFreeSpace
    (JNIEnv *env, jobject self, jstring jpartition)
{
    struct statvfs vfs;
    char *partition = dupString(env, jpartition);
    jlong free_bytes = 0;
    if (statvfs(partition, &vfs) != 0)
        throwErrno(env, "statvfs", partition);
    else
        free_bytes = (jlong)vfs.f_bavail * vfs.f_frsize;
    free(partition);
    return free_bytes;
}

/* Long names are those over the 14 characters of old HP-UX file systems. */
JNIEXPORT jboolean JNICALL Java_com_installshield_wizard_platform_hpux_service_file_HpuxFileServiceImpl_supportsLongFileNames
    (JNIEnv *env, jobject self, jstring jpath)
{
    char *path = dupString(env, jpath);
    long max = pathconf(path, _PC_NAME_MAX);
    if (max < 0)
        throwErrno(env, "pathconf", path);
    free(path);
    return max > 14;
}

/* ---------------------------------------------------------------- registry records */

typedef struct Attrib {
    char *name;
    int count;
    char **values;
    struct Attrib *next;
} Attrib;

typedef struct Record {
    jlong id;
    char *key;
    Attrib *attribs;
    struct Record *next;
} Record;

static Record *records = NULL;  /* in the order they were made */
static int debugLevel = 0;

static void debug(const char *what, jlong id)
{
    if (debugLevel > 0)
        printf("HpuxRegistry native: %s %lld\n", what, (long long)id);
}

/* The record of the object's hpuxSOp; a number not seen before starts an empty record. */
static Record *recordOf(JNIEnv *env, jobject self)
{
    jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "hpuxSOp", "J");
    jlong id = (*env)->GetLongField(env, self, field);
    Record **p = &records;
    for (; *p != NULL; p = &(*p)->next) {
        if ((*p)->id == id)
            return *p;
    }
    *p = calloc(1, sizeof(Record));
    (*p)->id = id;
    debug("new record", id);
    return *p;
}

static Attrib *attribOf(JNIEnv *env, jobject self, const char *name)
{
    Record *r = recordOf(env, self);
    Attrib **p = &r->attribs;
    for (; *p != NULL; p = &(*p)->next) {
        if (strcmp((*p)->name, name) == 0)
            return *p;
    }
    *p = calloc(1, sizeof(Attrib));
    (*p)->name = strdup(name);
    return *p;
}

static Attrib *attribNamed(JNIEnv *env, jobject self, jstring jname)
{
    char *name = dupString(env, jname);
    Attrib *a = attribOf(env, self, name);
    free(name);
    return a;
}

static void clearValues(Attrib *a)
{
    for (int i = 0; i < a->count; i++)
        free(a->values[i]);
    a->count = 0;
}

/* Takes value, which must be malloc'd. */
static void addValue(Attrib *a, char *value)
{
    a->values = realloc(a->values, (a->count + 1) * sizeof(char *));
    a->values[a->count++] = value;
}

static int inRange(JNIEnv *env, Attrib *a, jint index)
{
    if (index >= 0 && index < a->count)
        return 1;
    char msg[256];
    snprintf(msg, sizeof msg, "index %d out of range for %s, which has %d values", (int)index, a->name, a->count);
    throwSE(env, ERANGE, msg);
    return 0;
}

/* ------------------------------------------------ keys and versions as text */

typedef struct {
    char *s;
    size_t len;
    int parts;
} Text;

static void putChar(Text *t, char c)
{
    t->s = realloc(t->s, t->len + 2);
    t->s[t->len++] = c;
    t->s[t->len] = '\0';
}

/* One part: "" for null, else "=" and the text with %, | and newlines as %XX. */
static void putPart(Text *t, const char *part)
{
    if (t->parts++ > 0)
        putChar(t, '|');
    if (part == NULL)
        return;
    putChar(t, '=');
    for (; *part; part++) {
        if (*part == '%' || *part == '|' || *part == '\n') {
            char hex[4];
            snprintf(hex, sizeof hex, "%%%02X", (unsigned char)*part);
            putChar(t, hex[0]);
            putChar(t, hex[1]);
            putChar(t, hex[2]);
        } else {
            putChar(t, *part);
        }
    }
}

static void putStringPart(JNIEnv *env, Text *t, jobject o, const char *getter)
{
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), getter, "()Ljava/lang/String;");
    char *part = dupString(env, (jstring)(*env)->CallObjectMethod(env, o, m));
    putPart(t, part);
    free(part);
}

static void putVersion(JNIEnv *env, Text *t, jobject version)
{
    static const char *getters[] = {"getMajor", "getMinor", "getMaintenance", "getUpdate", "getFormatted"};
    for (int i = 0; i < 5; i++)
        putStringPart(env, t, version, getters[i]);
}

static char *encodeVersion(JNIEnv *env, jobject version)
{
    Text t = {calloc(1, 1), 0, 0};
    putVersion(env, &t, version);
    return t.s;
}

/* UID, the five version parts and the instance. */
static char *encodeKey(JNIEnv *env, jobject key)
{
    Text t = {calloc(1, 1), 0, 0};
    char instance[16];
    jclass cls = (*env)->GetObjectClass(env, key);
    putStringPart(env, &t, key, "getUID");
    putVersion(env, &t, (*env)->CallObjectMethod(env, key, (*env)->GetMethodID(env, cls, "getVersion", "()L" VERSION_CLASS ";")));
    snprintf(instance, sizeof instance, "%d", (int)(*env)->CallIntMethod(env, key, (*env)->GetMethodID(env, cls, "getInstance", "()I")));
    putPart(&t, instance);
    return t.s;
}

/* Splits encoded text into its parts as Java strings, null where the part is null. */
static int getParts(JNIEnv *env, const char *text, jstring *parts, int max)
{
    int n = 0;
    const char *p = text;
    while (n < max) {
        const char *end = strchr(p, '|');
        size_t len = end ? (size_t)(end - p) : strlen(p);
        parts[n] = NULL;
        if (len > 0) {
            char *part = malloc(len), *q = part;
            for (size_t i = 1; i < len; i++) {
                if (p[i] == '%' && i + 2 < len) {
                    char hex[3] = {p[i + 1], p[i + 2], '\0'};
                    *q++ = (char)strtol(hex, NULL, 16);
                    i += 2;
                } else {
                    *q++ = p[i];
                }
            }
            *q = '\0';
            parts[n] = (*env)->NewStringUTF(env, part);
            free(part);
        }
        n++;
        if (end == NULL)
            break;
        p = end + 1;
    }
    return n;
}

static jobject newVersion(JNIEnv *env, jstring *parts)
{
    jclass cls = (*env)->FindClass(env, VERSION_CLASS);
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>",
        "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    return (*env)->NewObject(env, cls, ctor, parts[0], parts[1], parts[2], parts[3], parts[4]);
}

static jobject decodeVersion(JNIEnv *env, const char *text)
{
    jstring parts[5] = {NULL};
    getParts(env, text, parts, 5);
    return newVersion(env, parts);
}

static jobject decodeKey(JNIEnv *env, const char *text)
{
    jstring parts[7] = {NULL};
    getParts(env, text, parts, 7);
    char *instance = dupString(env, parts[6]);
    jclass cls = (*env)->FindClass(env, KEY_CLASS);
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;L" VERSION_CLASS ";I)V");
    jobject key = (*env)->NewObject(env, cls, ctor, parts[0], newVersion(env, parts + 1), instance ? atoi(instance) : 0);
    free(instance);
    return key;
}

/* ------------------------------------------------ the record natives */

static void JNICALL setStringAttrib(JNIEnv *env, jobject self, jstring name, jstring value)
{
    Attrib *a = attribNamed(env, self, name);
    clearValues(a);
    if (value != NULL)
        addValue(a, dupString(env, value));
}

static void JNICALL addStringAttrib(JNIEnv *env, jobject self, jstring name, jstring value)
{
    if (value != NULL)
        addValue(attribNamed(env, self, name), dupString(env, value));
}

static void JNICALL removeStringAttrib(JNIEnv *env, jobject self, jstring name)
{
    clearValues(attribNamed(env, self, name));
}

static jstring JNICALL getStringAttrib(JNIEnv *env, jobject self, jstring name)
{
    Attrib *a = attribNamed(env, self, name);
    return a->count > 0 ? (*env)->NewStringUTF(env, a->values[0]) : NULL;
}

static jint JNICALL getNumValues(JNIEnv *env, jobject self, jstring name)
{
    return attribNamed(env, self, name)->count;
}

static void JNICALL setBoolAttrib(JNIEnv *env, jobject self, jstring name, jboolean value)
{
    Attrib *a = attribNamed(env, self, name);
    clearValues(a);
    addValue(a, strdup(value ? "true" : "false"));
}

static jboolean JNICALL getBoolAttrib(JNIEnv *env, jobject self, jstring name)
{
    Attrib *a = attribNamed(env, self, name);
    return a->count > 0 && strcmp(a->values[0], "true") == 0;
}

static jobjectArray JNICALL getSources(JNIEnv *env, jobject self)
{
    Attrib *a = attribOf(env, self, "ismp_sources");
    jobjectArray result = (*env)->NewObjectArray(env, a->count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < a->count; i++)
        (*env)->SetObjectArrayElement(env, result, i, (*env)->NewStringUTF(env, a->values[i]));
    return result;
}

static void JNICALL setKey(JNIEnv *env, jobject self, jobject key)
{
    Record *r = recordOf(env, self);
    free(r->key);
    r->key = key == NULL ? NULL : encodeKey(env, key);
}

static jobject JNICALL getKey(JNIEnv *env, jobject self)
{
    Record *r = recordOf(env, self);
    return r->key == NULL ? NULL : decodeKey(env, r->key);
}

static void JNICALL addParent(JNIEnv *env, jobject self, jobject key)
{
    addValue(attribOf(env, self, "ismp_parents"), encodeKey(env, key));
}

static void JNICALL addPrereq(JNIEnv *env, jobject self, jobject key)
{
    addValue(attribOf(env, self, "ismp_required"), encodeKey(env, key));
}

static void JNICALL addCompatVersion(JNIEnv *env, jobject self, jobject version)
{
    addValue(attribOf(env, self, "ismp_compat_vers"), encodeVersion(env, version));
}

static jobject keyAt(JNIEnv *env, jobject self, const char *name, jint index)
{
    Attrib *a = attribOf(env, self, name);
    return inRange(env, a, index) ? decodeKey(env, a->values[index]) : NULL;
}

static jobject JNICALL getParent(JNIEnv *env, jobject self, jint index)
{
    return keyAt(env, self, "ismp_parents", index);
}

static jobject JNICALL getRequired(JNIEnv *env, jobject self, jint index)
{
    return keyAt(env, self, "ismp_required", index);
}

static jobject JNICALL getCompatVersion(JNIEnv *env, jobject self, jint index)
{
    Attrib *a = attribOf(env, self, "ismp_compat_vers");
    return inRange(env, a, index) ? decodeVersion(env, a->values[index]) : NULL;
}

static void removeAt(JNIEnv *env, jobject self, const char *name, jint index)
{
    Attrib *a = attribOf(env, self, name);
    if (inRange(env, a, index)) {
        free(a->values[index]);
        memmove(a->values + index, a->values + index + 1, (a->count - index - 1) * sizeof(char *));
        a->count--;
    }
}

static void JNICALL removeParent(JNIEnv *env, jobject self, jint index)
{
    removeAt(env, self, "ismp_parents", index);
}

static void JNICALL removePrereq(JNIEnv *env, jobject self, jint index)
{
    removeAt(env, self, "ismp_required", index);
}

static void updateAt(JNIEnv *env, jobject self, const char *name, jint index, jobject key)
{
    Attrib *a = attribOf(env, self, name);
    if (inRange(env, a, index)) {
        free(a->values[index]);
        a->values[index] = encodeKey(env, key);
    }
}

static void JNICALL updateParent(JNIEnv *env, jobject self, jint index, jobject key)
{
    updateAt(env, self, "ismp_parents", index, key);
}

static void JNICALL updatePrereq(JNIEnv *env, jobject self, jint index, jobject key)
{
    updateAt(env, self, "ismp_required", index, key);
}

#define KEY "Lcom/installshield/product/SoftwareObjectKey;"
#define STR "Ljava/lang/String;"

static JNINativeMethod recordNatives[] = {
    {"setStringAttrib", "(" STR STR ")V", (void *)setStringAttrib},
    {"addStringAttrib", "(" STR STR ")V", (void *)addStringAttrib},
    {"removeStringAttrib", "(" STR ")V", (void *)removeStringAttrib},
    {"getStringAttrib", "(" STR ")" STR, (void *)getStringAttrib},
    {"getNumValues", "(" STR ")I", (void *)getNumValues},
    {"setBoolAttrib", "(" STR "Z)V", (void *)setBoolAttrib},
    {"getBoolAttrib", "(" STR ")Z", (void *)getBoolAttrib},
    {"getSources", "()[" STR, (void *)getSources},
    {"setKey", "(" KEY ")V", (void *)setKey},
    {"getKey", "()" KEY, (void *)getKey},
    {"addParent", "(" KEY ")V", (void *)addParent},
    {"addPrereq", "(" KEY ")V", (void *)addPrereq},
    {"addCompatVersion", "(L" VERSION_CLASS ";)V", (void *)addCompatVersion},
    {"getParent", "(I)" KEY, (void *)getParent},
    {"getRequired", "(I)" KEY, (void *)getRequired},
    {"getCompatVersion", "(I)L" VERSION_CLASS ";", (void *)getCompatVersion},
    {"removeParent", "(I)V", (void *)removeParent},
    {"removePrereq", "(I)V", (void *)removePrereq},
    {"updateParent", "(I" KEY ")V", (void *)updateParent},
    {"updatePrereq", "(I" KEY ")V", (void *)updatePrereq},
};

/* Both record classes get the same natives. */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    static const char *classes[] = {
        "com/installshield/wizard/platform/hpux/service/registry/HpuxSoftObj",
        "com/installshield/wizard/platform/legacyhpux/service/registry/LegacyHpuxSoftObj",
    };
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_8) != JNI_OK)
        return JNI_ERR;
    for (int i = 0; i < 2; i++) {
        jclass cls = (*env)->FindClass(env, classes[i]);
        if (cls == NULL || (*env)->RegisterNatives(env, cls, recordNatives, sizeof recordNatives / sizeof recordNatives[0]) != 0)
            return JNI_ERR;
    }
    return JNI_VERSION_1_8;
}

/* ---------------------------------------------------------------- registry service */

static void freeRecord(Record *r)
{
    for (Attrib *a = r->attribs, *next; a != NULL; a = next) {
        next = a->next;
        clearValues(a);
        free(a->values);
        free(a->name);
        free(a);
    }
    free(r->key);
    free(r);
}

/* Starts the registry empty. */
JNIEXPORT void JNICALL Java_com_installshield_wizard_platform_hpux_service_registry_HpuxRegistryServiceImpl_startRegistry
    (JNIEnv *env, jobject self)
{
    while (records != NULL) {
        Record *next = records->next;
        freeRecord(records);
        records = next;
    }
    debug("registry started", 0);
}

JNIEXPORT void JNICALL Java_com_installshield_wizard_platform_hpux_service_registry_HpuxRegistryServiceImpl_dropRecord
    (JNIEnv *env, jobject self, jobject record)
{
    Record *r = recordOf(env, record);
    for (Record **p = &records; *p != NULL; p = &(*p)->next) {
        if (*p == r) {
            *p = r->next;
            break;
        }
    }
    debug("dropped record", r->id);
    freeRecord(r);
}

JNIEXPORT void JNICALL Java_com_installshield_wizard_platform_hpux_service_registry_HpuxRegistryServiceImpl_setDebug
    (JNIEnv *env, jobject self, jint level)
{
    debugLevel = level;
}

/* Each record: "record N", its key, then "name=value" for each value of each attribute. */
JNIEXPORT void JNICALL Java_com_installshield_wizard_platform_hpux_service_registry_HpuxRegistryServiceImpl_writeRegistry
    (JNIEnv *env, jobject self, jstring jfile)
{
    char *file = dupString(env, jfile);
    FILE *out = fopen(file, "w");
    if (out == NULL) {
        throwErrno(env, "write registry to", file);
        free(file);
        return;
    }
    for (Record *r = records; r != NULL; r = r->next) {
        fprintf(out, "record %lld\nkey %s\n", (long long)r->id, r->key ? r->key : "");
        for (Attrib *a = r->attribs; a != NULL; a = a->next) {
            for (int i = 0; i < a->count; i++)
                fprintf(out, "%s=%s\n", a->name, a->values[i]);
        }
        fputc('\n', out);
    }
    if (fclose(out) != 0)
        throwErrno(env, "write registry to", file);
    debug("registry written", 0);
    free(file);
}

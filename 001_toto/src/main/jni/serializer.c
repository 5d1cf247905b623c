/*
 * Native serializer behind AROIData, AppInfoPacker, BTDeviceImpl and WiFiAccessPointImpl.
 *
 * Format: a 4-byte header 'E' 'S' <version 1> <kind>, then exactly one tagged value and
 * nothing after it. Every multi-byte number is big-endian, whatever the machine.
 *
 *   tag  value                 payload
 *   0x00 null                  -
 *   0x01 Byte                  1 byte
 *   0x02 Short                 2 bytes
 *   0x03 Integer               4 bytes
 *   0x04 Long                  8 bytes
 *   0x05 Float                 4 bytes, IEEE 754 bits
 *   0x06 Double                8 bytes, IEEE 754 bits
 *   0x07 Character             2 bytes, UTF-16 unit
 *   0x08 Boolean               1 byte, 0 or 1
 *   0x09 String                u32 count of UTF-16 units, then the units
 *   0x11-0x18 primitive array  u32 count, then the payloads of tag 0x01-0x08
 *   0x19 String[]              u32 count, then that many null or String values
 *   0x1A Object[]              u32 count, then that many values
 *   0x1B List (ArrayList)      u32 count, then that many values
 *   0x1C Map (HashMap)         u32 count, then that many key and value pairs
 *
 * Unpacking returns null for anything that is not a whole message of the expected kind, with the
 * value types that the Java caller casts to.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define T_NULL          0x00
#define T_BYTE          0x01
#define T_SHORT         0x02
#define T_INT           0x03
#define T_LONG          0x04
#define T_FLOAT         0x05
#define T_DOUBLE        0x06
#define T_CHAR          0x07
#define T_BOOLEAN       0x08
#define T_STRING        0x09
#define T_ARRAY         0x10 /* added to a scalar tag: the primitive array of that type */
#define T_STRING_ARRAY  0x19
#define T_OBJECT_ARRAY  0x1A
#define T_LIST          0x1B
#define T_MAP           0x1C

/* Class cache slots past the tags */
#define K_OBJECT        0x1D
#define K_ARRAYLIST     0x1E
#define K_HASHMAP       0x1F
#define K_SET           0x20
#define K_ITERATOR      0x21
#define K_ENTRY         0x22
#define K_COUNT         0x23

#define KIND_AROI       'A'
#define KIND_APP_INFO   'I'
#define KIND_APP_UPDATE 'U'
#define KIND_APP_LIST   'L'
#define KIND_BT_DEVICE  'B'
#define KIND_WIFI       'W'

#define HEADER_SIZE     4
#define FORMAT_VERSION  1
#define MAX_DEPTH       64

/* AROIData type codes of the scalar types, sent as one-element arrays */
#define AROI_BYTE       1
#define AROI_SHORT      3
#define AROI_INT        5
#define AROI_LONG       7
#define AROI_FLOAT      9
#define AROI_DOUBLE     11
#define AROI_CHAR       13
#define AROI_BOOLEAN    15

static const char *const class_names[K_COUNT] = {
	[T_BYTE] = "java/lang/Byte",
	[T_SHORT] = "java/lang/Short",
	[T_INT] = "java/lang/Integer",
	[T_LONG] = "java/lang/Long",
	[T_FLOAT] = "java/lang/Float",
	[T_DOUBLE] = "java/lang/Double",
	[T_CHAR] = "java/lang/Character",
	[T_BOOLEAN] = "java/lang/Boolean",
	[T_STRING] = "java/lang/String",
	[T_ARRAY + T_BYTE] = "[B",
	[T_ARRAY + T_SHORT] = "[S",
	[T_ARRAY + T_INT] = "[I",
	[T_ARRAY + T_LONG] = "[J",
	[T_ARRAY + T_FLOAT] = "[F",
	[T_ARRAY + T_DOUBLE] = "[D",
	[T_ARRAY + T_CHAR] = "[C",
	[T_ARRAY + T_BOOLEAN] = "[Z",
	[T_STRING_ARRAY] = "[Ljava/lang/String;",
	[T_OBJECT_ARRAY] = "[Ljava/lang/Object;",
	[T_LIST] = "java/util/List",
	[T_MAP] = "java/util/Map",
	[K_OBJECT] = "java/lang/Object",
	[K_ARRAYLIST] = "java/util/ArrayList",
	[K_HASHMAP] = "java/util/HashMap",
	[K_SET] = "java/util/Set",
	[K_ITERATOR] = "java/util/Iterator",
	[K_ENTRY] = "java/util/Map$Entry",
};

/* Per scalar tag: valueOf signature, unboxing method and its signature */
static const struct {
	const char *value_of;
	const char *unbox;
	const char *unbox_sig;
} scalar_info[T_BOOLEAN + 1] = {
	[T_BYTE] = { "(B)Ljava/lang/Byte;", "byteValue", "()B" },
	[T_SHORT] = { "(S)Ljava/lang/Short;", "shortValue", "()S" },
	[T_INT] = { "(I)Ljava/lang/Integer;", "intValue", "()I" },
	[T_LONG] = { "(J)Ljava/lang/Long;", "longValue", "()J" },
	[T_FLOAT] = { "(F)Ljava/lang/Float;", "floatValue", "()F" },
	[T_DOUBLE] = { "(D)Ljava/lang/Double;", "doubleValue", "()D" },
	[T_CHAR] = { "(C)Ljava/lang/Character;", "charValue", "()C" },
	[T_BOOLEAN] = { "(Z)Ljava/lang/Boolean;", "booleanValue", "()Z" },
};

/* Order in which a value's class is tested: String[] before Object[] */
static const int classify_order[] = {
	T_STRING, T_INT, T_LONG, T_SHORT, T_BYTE, T_CHAR, T_FLOAT, T_DOUBLE, T_BOOLEAN,
	T_ARRAY + T_BYTE, T_ARRAY + T_SHORT, T_ARRAY + T_INT, T_ARRAY + T_LONG,
	T_ARRAY + T_FLOAT, T_ARRAY + T_DOUBLE, T_ARRAY + T_CHAR, T_ARRAY + T_BOOLEAN,
	T_STRING_ARRAY, T_OBJECT_ARRAY, T_LIST, T_MAP,
};

/*
 * Classes looked up once per native call, through the caller's class loader. They are held as
 * global references, since each nested value has its own local frame.
 */
typedef struct {
	JNIEnv *env;
	jclass cls[K_COUNT];
} Ctx;

typedef struct {
	uint8_t *data;
	size_t len;
	size_t cap;
	int oom;
} Buf;

typedef struct {
	const uint8_t *p;
	size_t len;
	size_t pos;
	int bad;
} Rd;

/* ---------------------------------------------------------------- common */

static void throw_oom(JNIEnv *env);

static jclass ctx_class(Ctx *c, int k) {
	JNIEnv *env = c->env;
	if (c->cls[k] == NULL) {
		jclass local = (*env)->FindClass(env, class_names[k]);
		if (local != NULL) {
			c->cls[k] = (*env)->NewGlobalRef(env, local);
			(*env)->DeleteLocalRef(env, local);
			if (c->cls[k] == NULL) {
				throw_oom(env);
			}
		}
	}
	return c->cls[k];
}

static void ctx_free(Ctx *c) {
	int i;
	for (i = 0; i < K_COUNT; i++) {
		if (c->cls[i] != NULL) {
			(*c->env)->DeleteGlobalRef(c->env, c->cls[i]);
			c->cls[i] = NULL;
		}
	}
}

static void delete_ref(JNIEnv *env, jobject o) {
	if (o != NULL) {
		(*env)->DeleteLocalRef(env, o);
	}
}

/* Room for the local references one nesting level or one call holds at a time */
static int has_room(JNIEnv *env, jint refs) {
	return (*env)->EnsureLocalCapacity(env, refs) == 0;
}

static void throw_new(JNIEnv *env, const char *cls_name, const char *msg) {
	jclass cls;
	if ((*env)->ExceptionCheck(env)) {
		return;
	}
	cls = (*env)->FindClass(env, cls_name);
	if (cls != NULL) {
		(*env)->ThrowNew(env, cls, msg);
		(*env)->DeleteLocalRef(env, cls);
	}
}

static void throw_oom(JNIEnv *env) {
	throw_new(env, "java/lang/OutOfMemoryError", "serializer");
}

static size_t scalar_size(int stag) {
	switch (stag) {
	case T_BYTE: return sizeof(jbyte);
	case T_SHORT: return sizeof(jshort);
	case T_INT: return sizeof(jint);
	case T_LONG: return sizeof(jlong);
	case T_FLOAT: return sizeof(jfloat);
	case T_DOUBLE: return sizeof(jdouble);
	case T_CHAR: return sizeof(jchar);
	default: return sizeof(jboolean);
	}
}

static jvalue elem_get(const void *a, int stag, jsize i) {
	jvalue v;
	memset(&v, 0, sizeof(v));
	switch (stag) {
	case T_BYTE: v.b = ((const jbyte *)a)[i]; break;
	case T_SHORT: v.s = ((const jshort *)a)[i]; break;
	case T_INT: v.i = ((const jint *)a)[i]; break;
	case T_LONG: v.j = ((const jlong *)a)[i]; break;
	case T_FLOAT: v.f = ((const jfloat *)a)[i]; break;
	case T_DOUBLE: v.d = ((const jdouble *)a)[i]; break;
	case T_CHAR: v.c = ((const jchar *)a)[i]; break;
	default: v.z = ((const jboolean *)a)[i]; break;
	}
	return v;
}

static void elem_set(void *a, int stag, jsize i, jvalue v) {
	switch (stag) {
	case T_BYTE: ((jbyte *)a)[i] = v.b; break;
	case T_SHORT: ((jshort *)a)[i] = v.s; break;
	case T_INT: ((jint *)a)[i] = v.i; break;
	case T_LONG: ((jlong *)a)[i] = v.j; break;
	case T_FLOAT: ((jfloat *)a)[i] = v.f; break;
	case T_DOUBLE: ((jdouble *)a)[i] = v.d; break;
	case T_CHAR: ((jchar *)a)[i] = v.c; break;
	default: ((jboolean *)a)[i] = v.z; break;
	}
}

static void get_region(JNIEnv *env, jarray a, int stag, jsize n, void *dst) {
	switch (stag) {
	case T_BYTE: (*env)->GetByteArrayRegion(env, (jbyteArray)a, 0, n, dst); break;
	case T_SHORT: (*env)->GetShortArrayRegion(env, (jshortArray)a, 0, n, dst); break;
	case T_INT: (*env)->GetIntArrayRegion(env, (jintArray)a, 0, n, dst); break;
	case T_LONG: (*env)->GetLongArrayRegion(env, (jlongArray)a, 0, n, dst); break;
	case T_FLOAT: (*env)->GetFloatArrayRegion(env, (jfloatArray)a, 0, n, dst); break;
	case T_DOUBLE: (*env)->GetDoubleArrayRegion(env, (jdoubleArray)a, 0, n, dst); break;
	case T_CHAR: (*env)->GetCharArrayRegion(env, (jcharArray)a, 0, n, dst); break;
	default: (*env)->GetBooleanArrayRegion(env, (jbooleanArray)a, 0, n, dst); break;
	}
}

static void set_region(JNIEnv *env, jarray a, int stag, jsize n, const void *src) {
	switch (stag) {
	case T_BYTE: (*env)->SetByteArrayRegion(env, (jbyteArray)a, 0, n, src); break;
	case T_SHORT: (*env)->SetShortArrayRegion(env, (jshortArray)a, 0, n, src); break;
	case T_INT: (*env)->SetIntArrayRegion(env, (jintArray)a, 0, n, src); break;
	case T_LONG: (*env)->SetLongArrayRegion(env, (jlongArray)a, 0, n, src); break;
	case T_FLOAT: (*env)->SetFloatArrayRegion(env, (jfloatArray)a, 0, n, src); break;
	case T_DOUBLE: (*env)->SetDoubleArrayRegion(env, (jdoubleArray)a, 0, n, src); break;
	case T_CHAR: (*env)->SetCharArrayRegion(env, (jcharArray)a, 0, n, src); break;
	default: (*env)->SetBooleanArrayRegion(env, (jbooleanArray)a, 0, n, src); break;
	}
}

static jarray new_prim_array(JNIEnv *env, int stag, jsize n) {
	switch (stag) {
	case T_BYTE: return (*env)->NewByteArray(env, n);
	case T_SHORT: return (*env)->NewShortArray(env, n);
	case T_INT: return (*env)->NewIntArray(env, n);
	case T_LONG: return (*env)->NewLongArray(env, n);
	case T_FLOAT: return (*env)->NewFloatArray(env, n);
	case T_DOUBLE: return (*env)->NewDoubleArray(env, n);
	case T_CHAR: return (*env)->NewCharArray(env, n);
	default: return (*env)->NewBooleanArray(env, n);
	}
}

/* ---------------------------------------------------------------- writing */

static int buf_reserve(Buf *b, size_t n) {
	size_t cap;
	uint8_t *p;
	if (b->oom) {
		return -1;
	}
	if (n <= b->cap - b->len) {
		return 0;
	}
	if (n > (size_t)INT32_MAX - b->len) {
		b->oom = 1;
		return -1;
	}
	cap = b->cap ? b->cap : 64;
	while (cap - b->len < n) {
		cap *= 2;
	}
	p = realloc(b->data, cap);
	if (p == NULL) {
		b->oom = 1;
		return -1;
	}
	b->data = p;
	b->cap = cap;
	return 0;
}

static void put_be(Buf *b, uint64_t v, int bytes) {
	int i;
	if (buf_reserve(b, (size_t)bytes) < 0) {
		return;
	}
	for (i = bytes - 1; i >= 0; i--) {
		b->data[b->len++] = (uint8_t)(v >> (8 * i));
	}
}

static void put_u8(Buf *b, uint8_t v) {
	put_be(b, v, 1);
}

static void put_u32(Buf *b, uint32_t v) {
	put_be(b, v, 4);
}

static void put_payload(Buf *b, int stag, jvalue v) {
	uint32_t u32;
	uint64_t u64;
	switch (stag) {
	case T_BYTE: put_be(b, (uint8_t)v.b, 1); break;
	case T_SHORT: put_be(b, (uint16_t)v.s, 2); break;
	case T_INT: put_be(b, (uint32_t)v.i, 4); break;
	case T_LONG: put_be(b, (uint64_t)v.j, 8); break;
	case T_FLOAT:
		memcpy(&u32, &v.f, sizeof(u32));
		put_be(b, u32, 4);
		break;
	case T_DOUBLE:
		memcpy(&u64, &v.d, sizeof(u64));
		put_be(b, u64, 8);
		break;
	case T_CHAR: put_be(b, v.c, 2); break;
	default: put_be(b, v.z ? 1 : 0, 1); break;
	}
}

static void put_scalar(Buf *b, int stag, jvalue v) {
	put_u8(b, (uint8_t)stag);
	put_payload(b, stag, v);
}

/* Tag that o is written with; -1 with an exception pending if its type is not supported */
static int classify(Ctx *c, jobject o) {
	size_t i;
	if (o == NULL) {
		return T_NULL;
	}
	for (i = 0; i < sizeof(classify_order) / sizeof(classify_order[0]); i++) {
		jclass k = ctx_class(c, classify_order[i]);
		if (k == NULL) {
			return -1;
		}
		if ((*c->env)->IsInstanceOf(c->env, o, k)) {
			return classify_order[i];
		}
	}
	throw_new(c->env, "java/lang/IllegalArgumentException", "serializer: unsupported type");
	return -1;
}

static int put_string(Ctx *c, Buf *b, jstring s) {
	JNIEnv *env = c->env;
	jsize n = (*env)->GetStringLength(env, s);
	jchar *tmp;
	jsize i;
	put_u8(b, T_STRING);
	put_u32(b, (uint32_t)n);
	if (n == 0) {
		return 0;
	}
	tmp = malloc((size_t)n * sizeof(jchar));
	if (tmp == NULL) {
		throw_oom(env);
		return -1;
	}
	(*env)->GetStringRegion(env, s, 0, n, tmp);
	if ((*env)->ExceptionCheck(env)) {
		free(tmp);
		return -1;
	}
	for (i = 0; i < n; i++) {
		put_be(b, tmp[i], 2);
	}
	free(tmp);
	return 0;
}

static int put_boxed(Ctx *c, Buf *b, jobject o, int stag) {
	JNIEnv *env = c->env;
	jmethodID m = (*env)->GetMethodID(env, ctx_class(c, stag), scalar_info[stag].unbox,
			scalar_info[stag].unbox_sig);
	jvalue v;
	if (m == NULL) {
		return -1;
	}
	memset(&v, 0, sizeof(v));
	switch (stag) {
	case T_BYTE: v.b = (*env)->CallByteMethod(env, o, m); break;
	case T_SHORT: v.s = (*env)->CallShortMethod(env, o, m); break;
	case T_INT: v.i = (*env)->CallIntMethod(env, o, m); break;
	case T_LONG: v.j = (*env)->CallLongMethod(env, o, m); break;
	case T_FLOAT: v.f = (*env)->CallFloatMethod(env, o, m); break;
	case T_DOUBLE: v.d = (*env)->CallDoubleMethod(env, o, m); break;
	case T_CHAR: v.c = (*env)->CallCharMethod(env, o, m); break;
	default: v.z = (*env)->CallBooleanMethod(env, o, m); break;
	}
	if ((*env)->ExceptionCheck(env)) {
		return -1;
	}
	put_scalar(b, stag, v);
	return 0;
}

/* A primitive array; with box set, a one-element array is written as its element */
static int put_prim_array(Ctx *c, Buf *b, jarray a, int stag, int box) {
	JNIEnv *env = c->env;
	jsize n = (*env)->GetArrayLength(env, a);
	void *tmp;
	jsize i;
	if (box && n == 1) {
		put_u8(b, (uint8_t)stag);
	} else {
		put_u8(b, (uint8_t)(T_ARRAY + stag));
		put_u32(b, (uint32_t)n);
	}
	if (n == 0) {
		return 0;
	}
	tmp = malloc((size_t)n * scalar_size(stag));
	if (tmp == NULL) {
		throw_oom(env);
		return -1;
	}
	get_region(env, a, stag, n, tmp);
	if ((*env)->ExceptionCheck(env)) {
		free(tmp);
		return -1;
	}
	for (i = 0; i < n; i++) {
		put_payload(b, stag, elem_get(tmp, stag, i));
	}
	free(tmp);
	return 0;
}

static int put_value(Ctx *c, Buf *b, jobject o, int depth);

static int put_object_array(Ctx *c, Buf *b, jobjectArray a, int tag, int depth) {
	JNIEnv *env = c->env;
	jsize n = (*env)->GetArrayLength(env, a);
	jsize i;
	put_u8(b, (uint8_t)tag);
	put_u32(b, (uint32_t)n);
	for (i = 0; i < n; i++) {
		jobject e = (*env)->GetObjectArrayElement(env, a, i);
		int rc;
		if ((*env)->ExceptionCheck(env)) {
			return -1;
		}
		rc = put_value(c, b, e, depth + 1);
		delete_ref(env, e);
		if (rc < 0) {
			return -1;
		}
	}
	return 0;
}

static int put_list(Ctx *c, Buf *b, jobject list, int depth) {
	JNIEnv *env = c->env;
	jclass k = ctx_class(c, T_LIST);
	jmethodID size_m, get_m;
	jint n, i;
	if (k == NULL) {
		return -1;
	}
	size_m = (*env)->GetMethodID(env, k, "size", "()I");
	get_m = (*env)->GetMethodID(env, k, "get", "(I)Ljava/lang/Object;");
	if (size_m == NULL || get_m == NULL) {
		return -1;
	}
	n = (*env)->CallIntMethod(env, list, size_m);
	if ((*env)->ExceptionCheck(env)) {
		return -1;
	}
	put_u8(b, T_LIST);
	put_u32(b, (uint32_t)n);
	for (i = 0; i < n; i++) {
		jobject e = (*env)->CallObjectMethod(env, list, get_m, i);
		int rc;
		if ((*env)->ExceptionCheck(env)) {
			return -1;
		}
		rc = put_value(c, b, e, depth + 1);
		delete_ref(env, e);
		if (rc < 0) {
			return -1;
		}
	}
	return 0;
}

static int put_map(Ctx *c, Buf *b, jobject map, int depth) {
	JNIEnv *env = c->env;
	jclass map_k = ctx_class(c, T_MAP);
	jclass set_k = ctx_class(c, K_SET);
	jclass it_k = ctx_class(c, K_ITERATOR);
	jclass entry_k = ctx_class(c, K_ENTRY);
	jmethodID entry_set_m, iterator_m, has_next_m, next_m, key_m, value_m;
	jobject set, it;
	size_t count_pos;
	uint32_t count = 0;
	int rc = 0;
	if (map_k == NULL || set_k == NULL || it_k == NULL || entry_k == NULL) {
		return -1;
	}
	entry_set_m = (*env)->GetMethodID(env, map_k, "entrySet", "()Ljava/util/Set;");
	iterator_m = (*env)->GetMethodID(env, set_k, "iterator", "()Ljava/util/Iterator;");
	has_next_m = (*env)->GetMethodID(env, it_k, "hasNext", "()Z");
	next_m = (*env)->GetMethodID(env, it_k, "next", "()Ljava/lang/Object;");
	key_m = (*env)->GetMethodID(env, entry_k, "getKey", "()Ljava/lang/Object;");
	value_m = (*env)->GetMethodID(env, entry_k, "getValue", "()Ljava/lang/Object;");
	if (entry_set_m == NULL || iterator_m == NULL || has_next_m == NULL || next_m == NULL
			|| key_m == NULL || value_m == NULL) {
		return -1;
	}
	set = (*env)->CallObjectMethod(env, map, entry_set_m);
	if ((*env)->ExceptionCheck(env) || set == NULL) {
		return -1;
	}
	it = (*env)->CallObjectMethod(env, set, iterator_m);
	delete_ref(env, set);
	if ((*env)->ExceptionCheck(env) || it == NULL) {
		return -1;
	}
	put_u8(b, T_MAP);
	count_pos = b->len;
	put_u32(b, 0); /* patched below with the number of entries written */
	for (;;) {
		jboolean more = (*env)->CallBooleanMethod(env, it, has_next_m);
		jobject entry, key, value;
		if ((*env)->ExceptionCheck(env)) {
			rc = -1;
			break;
		}
		if (!more) {
			break;
		}
		entry = (*env)->CallObjectMethod(env, it, next_m);
		if ((*env)->ExceptionCheck(env) || entry == NULL) {
			rc = -1;
			break;
		}
		key = (*env)->CallObjectMethod(env, entry, key_m);
		value = (*env)->ExceptionCheck(env) ? NULL
				: (*env)->CallObjectMethod(env, entry, value_m);
		delete_ref(env, entry);
		if ((*env)->ExceptionCheck(env)
				|| put_value(c, b, key, depth + 1) < 0
				|| put_value(c, b, value, depth + 1) < 0) {
			rc = -1;
		}
		delete_ref(env, key);
		delete_ref(env, value);
		if (rc < 0) {
			break;
		}
		count++;
	}
	delete_ref(env, it);
	if (rc == 0 && !b->oom) {
		b->data[count_pos] = (uint8_t)(count >> 24);
		b->data[count_pos + 1] = (uint8_t)(count >> 16);
		b->data[count_pos + 2] = (uint8_t)(count >> 8);
		b->data[count_pos + 3] = (uint8_t)count;
	}
	return rc;
}

static int put_value_in_frame(Ctx *c, Buf *b, jobject o, int depth);

/* Writes o as it is; 0, or -1 with an exception pending */
static int put_value(Ctx *c, Buf *b, jobject o, int depth) {
	JNIEnv *env = c->env;
	int rc;
	if (depth > MAX_DEPTH) {
		throw_new(env, "java/lang/IllegalArgumentException", "serializer: nested too deeply");
		return -1;
	}
	if ((*env)->PushLocalFrame(env, 16) < 0) {
		return -1;
	}
	rc = put_value_in_frame(c, b, o, depth);
	(*env)->PopLocalFrame(env, NULL);
	return rc;
}

static int put_value_in_frame(Ctx *c, Buf *b, jobject o, int depth) {
	int tag = classify(c, o);
	switch (tag) {
	case -1:
		return -1;
	case T_NULL:
		put_u8(b, T_NULL);
		return 0;
	case T_STRING:
		return put_string(c, b, (jstring)o);
	case T_STRING_ARRAY:
	case T_OBJECT_ARRAY:
		return put_object_array(c, b, (jobjectArray)o, tag, depth);
	case T_LIST:
		return put_list(c, b, o, depth);
	case T_MAP:
		return put_map(c, b, o, depth);
	default:
		if (tag > T_ARRAY) {
			return put_prim_array(c, b, (jarray)o, tag - T_ARRAY, 0);
		}
		return put_boxed(c, b, o, tag);
	}
}

/* Like put_value, but a one-element primitive array is written as its boxed element */
static int put_unwrapped(Ctx *c, Buf *b, jobject o, int depth) {
	int tag = classify(c, o);
	if (tag > T_ARRAY && tag <= T_ARRAY + T_BOOLEAN
			&& (*c->env)->GetArrayLength(c->env, (jarray)o) == 1) {
		return put_prim_array(c, b, (jarray)o, tag - T_ARRAY, 1);
	}
	if (tag < 0) {
		return -1;
	}
	return put_value(c, b, o, depth);
}

static int is_aroi_scalar(jint code) {
	switch (code) {
	case AROI_BYTE:
	case AROI_SHORT:
	case AROI_INT:
	case AROI_LONG:
	case AROI_FLOAT:
	case AROI_DOUBLE:
	case AROI_CHAR:
	case AROI_BOOLEAN:
		return 1;
	default:
		return 0;
	}
}

/* Array of records whose one-element primitive arrays are written as boxed values */
static int put_records(Ctx *c, Buf *b, jobjectArray msg) {
	JNIEnv *env = c->env;
	jsize n, i, m, j;
	if (msg == NULL) {
		put_u8(b, T_NULL);
		return 0;
	}
	n = (*env)->GetArrayLength(env, msg);
	put_u8(b, T_OBJECT_ARRAY);
	put_u32(b, (uint32_t)n);
	for (i = 0; i < n; i++) {
		jobject rec = (*env)->GetObjectArrayElement(env, msg, i);
		int rc = 0;
		if ((*env)->ExceptionCheck(env)) {
			return -1;
		}
		if (classify(c, rec) == T_OBJECT_ARRAY) {
			m = (*env)->GetArrayLength(env, (jarray)rec);
			put_u8(b, T_OBJECT_ARRAY);
			put_u32(b, (uint32_t)m);
			for (j = 0; j < m && rc == 0; j++) {
				jobject e = (*env)->GetObjectArrayElement(env, (jobjectArray)rec, j);
				rc = (*env)->ExceptionCheck(env) ? -1 : put_unwrapped(c, b, e, 2);
				delete_ref(env, e);
			}
		} else {
			rc = (*env)->ExceptionCheck(env) ? -1 : put_value(c, b, rec, 1);
		}
		delete_ref(env, rec);
		if (rc < 0) {
			return -1;
		}
	}
	return 0;
}

/* The int codes of an int[], or none; *codes is malloc'd */
static int read_codes(Ctx *c, jobject o, jint **codes, jsize *n) {
	JNIEnv *env = c->env;
	*codes = NULL;
	*n = 0;
	if (classify(c, o) != T_ARRAY + T_INT) {
		return (*env)->ExceptionCheck(env) ? -1 : 0;
	}
	*n = (*env)->GetArrayLength(env, (jarray)o);
	if (*n == 0) {
		return 0;
	}
	*codes = malloc((size_t)*n * sizeof(jint));
	if (*codes == NULL) {
		throw_oom(env);
		return -1;
	}
	(*env)->GetIntArrayRegion(env, (jintArray)o, 0, *n, *codes);
	return (*env)->ExceptionCheck(env) ? -1 : 0;
}

/*
 * The nine AROIData slots: 0, 1, 6 and 8 are one-element arrays written as boxed values; an
 * argument in slot 5 or the return value in slot 7 is written boxed when its type code in slot 4
 * or slot 6 is a scalar type, and as it is otherwise.
 */
static int put_aroi(Ctx *c, Buf *b, jobject obj) {
	JNIEnv *env = c->env;
	jobjectArray msg = (jobjectArray)obj;
	jint *arg_codes = NULL;
	jint *ret_codes = NULL;
	jsize n_arg_codes = 0, n_ret_codes = 0;
	jsize n, i, m, j;
	int rc = 0;
	if (msg == NULL) {
		put_u8(b, T_NULL);
		return 0;
	}
	n = (*env)->GetArrayLength(env, msg);
	for (i = 4; i <= 6 && i < n && rc == 0; i += 2) {
		jobject e = (*env)->GetObjectArrayElement(env, msg, i);
		if ((*env)->ExceptionCheck(env)) {
			rc = -1;
		} else if (i == 4) {
			rc = read_codes(c, e, &arg_codes, &n_arg_codes);
		} else {
			rc = read_codes(c, e, &ret_codes, &n_ret_codes);
		}
		delete_ref(env, e);
	}
	put_u8(b, T_OBJECT_ARRAY);
	put_u32(b, (uint32_t)n);
	for (i = 0; i < n && rc == 0; i++) {
		jobject e = (*env)->GetObjectArrayElement(env, msg, i);
		if ((*env)->ExceptionCheck(env)) {
			rc = -1;
			break;
		}
		switch (i) {
		case 0:
		case 1:
		case 6:
		case 8:
			rc = put_unwrapped(c, b, e, 1);
			break;
		case 5:
			if (classify(c, e) != T_OBJECT_ARRAY) {
				rc = put_value(c, b, e, 1);
				break;
			}
			m = (*env)->GetArrayLength(env, (jarray)e);
			put_u8(b, T_OBJECT_ARRAY);
			put_u32(b, (uint32_t)m);
			for (j = 0; j < m && rc == 0; j++) {
				jobject arg = (*env)->GetObjectArrayElement(env, (jobjectArray)e, j);
				if ((*env)->ExceptionCheck(env)) {
					rc = -1;
				} else if (j < n_arg_codes && is_aroi_scalar(arg_codes[j])) {
					rc = put_unwrapped(c, b, arg, 2);
				} else {
					rc = put_value(c, b, arg, 2);
				}
				delete_ref(env, arg);
			}
			break;
		case 7:
			if (n_ret_codes > 0 && is_aroi_scalar(ret_codes[0])) {
				rc = put_unwrapped(c, b, e, 1);
			} else {
				rc = put_value(c, b, e, 1);
			}
			break;
		default:
			rc = put_value(c, b, e, 1);
			break;
		}
		delete_ref(env, e);
	}
	free(arg_codes);
	free(ret_codes);
	return rc;
}

static int put_plain(Ctx *c, Buf *b, jobject obj) {
	return put_value(c, b, obj, 0);
}

static int put_record_list(Ctx *c, Buf *b, jobject obj) {
	return put_records(c, b, (jobjectArray)obj);
}

/*
 * Getters of an interface written as an Object[] of their values. Kinds: 'S' String, 'I' int,
 * 'Z' boolean, 'M' Map, 'C' AppControllerType written as its int value (null as 0, UNKNOWN).
 */
typedef struct {
	char kind;
	const char *name;
} Getter;

static const Getter app_info_getters[] = {
	{ 'S', "getName" }, { 'S', "getPackageName" }, { 'C', "getControllerType" },
	{ 'I', "getVersionCode" }, { 'S', "getVersionName" }, { 'S', "getDescription" },
	{ 'S', "getSPAppPackageName" }, { 'S', "getSPAppClassName" }, { 'S', "getSPAppURLScheme" },
	{ 'S', "getSPAppStoreInfoAndroid" }, { 'S', "getSPAppStoreInfoIOS" },
};
#define APP_INFO_FIELDS ((int)(sizeof(app_info_getters) / sizeof(app_info_getters[0])))

static const Getter app_update_getters[] = {
	{ 'S', "getName" }, { 'S', "getPackageName" }, { 'C', "getControllerType" },
	{ 'I', "getStatus" }, { 'Z', "isForceUpdate" }, { 'I', "getLatestVersionCode" },
	{ 'S', "getLatestVersionName" }, { 'S', "getMessage" }, { 'S', "getLargeIconURL" },
	{ 'M', "getDetails" }, { 'M', "getExtensions" },
};
#define APP_UPDATE_FIELDS ((int)(sizeof(app_update_getters) / sizeof(app_update_getters[0])))

#define CONTROLLER_TYPE "jp/co/evvorix/toto/tvf/api/AppControllerType"

static int put_getters(Ctx *c, Buf *b, jobject obj, const char *iface, const Getter *g, int n) {
	JNIEnv *env = c->env;
	jclass k, ct_k = NULL;
	jmethodID value_m = NULL;
	int i, rc = 0;
	if (obj == NULL) {
		put_u8(b, T_NULL);
		return 0;
	}
	k = (*env)->FindClass(env, iface);
	if (k == NULL) {
		return -1;
	}
	put_u8(b, T_OBJECT_ARRAY);
	put_u32(b, (uint32_t)n);
	for (i = 0; i < n && rc == 0; i++) {
		const char *sig;
		jmethodID m;
		jvalue v;
		jobject o;
		switch (g[i].kind) {
		case 'S': sig = "()Ljava/lang/String;"; break;
		case 'I': sig = "()I"; break;
		case 'Z': sig = "()Z"; break;
		case 'M': sig = "()Ljava/util/Map;"; break;
		default: sig = "()L" CONTROLLER_TYPE ";"; break;
		}
		m = (*env)->GetMethodID(env, k, g[i].name, sig);
		if (m == NULL) {
			rc = -1;
			break;
		}
		switch (g[i].kind) {
		case 'I':
			v.i = (*env)->CallIntMethod(env, obj, m);
			put_scalar(b, T_INT, v);
			break;
		case 'Z':
			v.z = (*env)->CallBooleanMethod(env, obj, m);
			put_scalar(b, T_BOOLEAN, v);
			break;
		case 'C':
			o = (*env)->CallObjectMethod(env, obj, m);
			v.i = 0;
			if (!(*env)->ExceptionCheck(env) && o != NULL) {
				if (ct_k == NULL) {
					ct_k = (*env)->FindClass(env, CONTROLLER_TYPE);
				}
				value_m = ct_k == NULL ? NULL : (*env)->GetMethodID(env, ct_k, "value", "()I");
				if (value_m != NULL) {
					v.i = (*env)->CallIntMethod(env, o, value_m);
				}
			}
			delete_ref(env, o);
			put_scalar(b, T_INT, v);
			break;
		default:
			o = (*env)->CallObjectMethod(env, obj, m);
			if (!(*env)->ExceptionCheck(env)) {
				rc = put_value(c, b, o, 1);
			}
			delete_ref(env, o);
			break;
		}
		if ((*env)->ExceptionCheck(env)) {
			rc = -1;
		}
	}
	delete_ref(env, ct_k);
	delete_ref(env, k);
	return rc;
}

static int put_app_info(Ctx *c, Buf *b, jobject obj) {
	return put_getters(c, b, obj, "jp/co/evvorix/toto/tvf/api/AppInfo", app_info_getters,
			APP_INFO_FIELDS);
}

static int put_app_update(Ctx *c, Buf *b, jobject obj) {
	return put_getters(c, b, obj, "jp/co/evvorix/toto/tvf/api/AppUpdateInfo",
			app_update_getters, APP_UPDATE_FIELDS);
}

static jbyteArray pack_msg(JNIEnv *env, int kind, jobject obj,
		int (*body)(Ctx *, Buf *, jobject)) {
	Ctx c;
	Buf b;
	jbyteArray out = NULL;
	int rc;
	memset(&c, 0, sizeof(c));
	memset(&b, 0, sizeof(b));
	c.env = env;
	if (!has_room(env, 32)) {
		return NULL;
	}
	put_u8(&b, 'E');
	put_u8(&b, 'S');
	put_u8(&b, FORMAT_VERSION);
	put_u8(&b, (uint8_t)kind);
	rc = body(&c, &b, obj);
	if (rc == 0 && !(*env)->ExceptionCheck(env)) {
		if (b.oom) {
			throw_oom(env);
		} else {
			out = (*env)->NewByteArray(env, (jsize)b.len);
			if (out != NULL) {
				(*env)->SetByteArrayRegion(env, out, 0, (jsize)b.len, (const jbyte *)b.data);
			}
		}
	}
	free(b.data);
	ctx_free(&c);
	return out;
}

/* ---------------------------------------------------------------- reading */

static const uint8_t *rd_take(Rd *r, size_t n) {
	const uint8_t *p;
	if (r->bad || r->len - r->pos < n) {
		r->bad = 1;
		return NULL;
	}
	p = r->p + r->pos;
	r->pos += n;
	return p;
}

static uint64_t rd_be(Rd *r, int bytes) {
	const uint8_t *p = rd_take(r, (size_t)bytes);
	uint64_t v = 0;
	int i;
	if (p == NULL) {
		return 0;
	}
	for (i = 0; i < bytes; i++) {
		v = (v << 8) | p[i];
	}
	return v;
}

static int rd_peek(Rd *r) {
	if (r->bad || r->pos >= r->len) {
		r->bad = 1;
		return -1;
	}
	return r->p[r->pos];
}

static jvalue rd_payload(Rd *r, int stag) {
	jvalue v;
	uint32_t u32;
	uint64_t u64;
	memset(&v, 0, sizeof(v));
	switch (stag) {
	case T_BYTE: v.b = (jbyte)(uint8_t)rd_be(r, 1); break;
	case T_SHORT: v.s = (jshort)(uint16_t)rd_be(r, 2); break;
	case T_INT: v.i = (jint)(uint32_t)rd_be(r, 4); break;
	case T_LONG: v.j = (jlong)rd_be(r, 8); break;
	case T_FLOAT:
		u32 = (uint32_t)rd_be(r, 4);
		memcpy(&v.f, &u32, sizeof(u32));
		break;
	case T_DOUBLE:
		u64 = rd_be(r, 8);
		memcpy(&v.d, &u64, sizeof(u64));
		break;
	case T_CHAR: v.c = (jchar)rd_be(r, 2); break;
	default: v.z = rd_be(r, 1) ? JNI_TRUE : JNI_FALSE; break;
	}
	return v;
}

/* A count whose elements, each at least min_each bytes, fit in what is left */
static jsize rd_count(Rd *r, size_t min_each) {
	uint32_t n = (uint32_t)rd_be(r, 4);
	if (r->bad || n > INT32_MAX || (size_t)n > (r->len - r->pos) / min_each) {
		r->bad = 1;
		return 0;
	}
	return (jsize)n;
}

static jobject rd_fail(Ctx *c, Rd *r, jobject partial) {
	r->bad = 1;
	delete_ref(c->env, partial);
	return NULL;
}

static jobject rd_box(Ctx *c, Rd *r, int stag) {
	JNIEnv *env = c->env;
	jvalue v = rd_payload(r, stag);
	jclass k;
	jmethodID m;
	jobject o;
	if (r->bad) {
		return NULL;
	}
	k = ctx_class(c, stag);
	m = k == NULL ? NULL : (*env)->GetStaticMethodID(env, k, "valueOf", scalar_info[stag].value_of);
	if (m == NULL) {
		return rd_fail(c, r, NULL);
	}
	o = (*env)->CallStaticObjectMethodA(env, k, m, &v);
	if ((*env)->ExceptionCheck(env)) {
		return rd_fail(c, r, o);
	}
	return o;
}

static jobject rd_string(Ctx *c, Rd *r) {
	JNIEnv *env = c->env;
	jsize n = rd_count(r, 2);
	jchar *tmp;
	jstring s;
	jsize i;
	if (r->bad) {
		return NULL;
	}
	tmp = malloc(n > 0 ? (size_t)n * sizeof(jchar) : 1);
	if (tmp == NULL) {
		throw_oom(env);
		return rd_fail(c, r, NULL);
	}
	for (i = 0; i < n; i++) {
		tmp[i] = (jchar)rd_be(r, 2);
	}
	s = (*env)->NewString(env, tmp, n);
	free(tmp);
	if (s == NULL) {
		return rd_fail(c, r, NULL);
	}
	return s;
}

static jobject rd_prim_array(Ctx *c, Rd *r, int stag) {
	JNIEnv *env = c->env;
	jsize n = rd_count(r, scalar_size(stag));
	jarray a;
	void *tmp;
	jsize i;
	if (r->bad) {
		return NULL;
	}
	a = new_prim_array(env, stag, n);
	if (a == NULL) {
		return rd_fail(c, r, NULL);
	}
	if (n == 0) {
		return a;
	}
	tmp = malloc((size_t)n * scalar_size(stag));
	if (tmp == NULL) {
		throw_oom(env);
		return rd_fail(c, r, a);
	}
	for (i = 0; i < n; i++) {
		elem_set(tmp, stag, i, rd_payload(r, stag));
	}
	set_region(env, a, stag, n, tmp);
	free(tmp);
	if ((*env)->ExceptionCheck(env)) {
		return rd_fail(c, r, a);
	}
	return a;
}

static jobject rd_value(Ctx *c, Rd *r, int depth);

static jobject rd_object_array(Ctx *c, Rd *r, int tag, int depth) {
	JNIEnv *env = c->env;
	jsize n = rd_count(r, 1);
	jclass k;
	jobjectArray a;
	jsize i;
	if (r->bad) {
		return NULL;
	}
	k = ctx_class(c, tag == T_STRING_ARRAY ? T_STRING : K_OBJECT);
	a = k == NULL ? NULL : (*env)->NewObjectArray(env, n, k, NULL);
	if (a == NULL) {
		return rd_fail(c, r, NULL);
	}
	for (i = 0; i < n; i++) {
		jobject e;
		if (tag == T_STRING_ARRAY) {
			int t = rd_peek(r);
			if (t != T_NULL && t != T_STRING) {
				return rd_fail(c, r, a);
			}
		}
		e = rd_value(c, r, depth + 1);
		if (r->bad) {
			return rd_fail(c, r, a);
		}
		(*env)->SetObjectArrayElement(env, a, i, e);
		delete_ref(env, e);
		if ((*env)->ExceptionCheck(env)) {
			return rd_fail(c, r, a);
		}
	}
	return a;
}

static jobject rd_list(Ctx *c, Rd *r, int depth) {
	JNIEnv *env = c->env;
	jsize n = rd_count(r, 1);
	jclass k;
	jmethodID init_m, add_m;
	jobject list;
	jsize i;
	if (r->bad) {
		return NULL;
	}
	k = ctx_class(c, K_ARRAYLIST);
	if (k == NULL) {
		return rd_fail(c, r, NULL);
	}
	init_m = (*env)->GetMethodID(env, k, "<init>", "(I)V");
	add_m = (*env)->GetMethodID(env, k, "add", "(Ljava/lang/Object;)Z");
	if (init_m == NULL || add_m == NULL) {
		return rd_fail(c, r, NULL);
	}
	list = (*env)->NewObject(env, k, init_m, n);
	if (list == NULL) {
		return rd_fail(c, r, NULL);
	}
	for (i = 0; i < n; i++) {
		jobject e = rd_value(c, r, depth + 1);
		if (r->bad) {
			return rd_fail(c, r, list);
		}
		(*env)->CallBooleanMethod(env, list, add_m, e);
		delete_ref(env, e);
		if ((*env)->ExceptionCheck(env)) {
			return rd_fail(c, r, list);
		}
	}
	return list;
}

static jobject rd_map(Ctx *c, Rd *r, int depth) {
	JNIEnv *env = c->env;
	jsize n = rd_count(r, 2);
	jclass k;
	jmethodID init_m, put_m;
	jobject map;
	jsize i;
	if (r->bad) {
		return NULL;
	}
	k = ctx_class(c, K_HASHMAP);
	if (k == NULL) {
		return rd_fail(c, r, NULL);
	}
	init_m = (*env)->GetMethodID(env, k, "<init>", "()V");
	put_m = (*env)->GetMethodID(env, k, "put",
			"(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
	if (init_m == NULL || put_m == NULL) {
		return rd_fail(c, r, NULL);
	}
	map = (*env)->NewObject(env, k, init_m);
	if (map == NULL) {
		return rd_fail(c, r, NULL);
	}
	for (i = 0; i < n; i++) {
		jobject key = rd_value(c, r, depth + 1);
		jobject value = r->bad ? NULL : rd_value(c, r, depth + 1);
		jobject old;
		if (r->bad) {
			delete_ref(env, key);
			return rd_fail(c, r, map);
		}
		old = (*env)->CallObjectMethod(env, map, put_m, key, value);
		delete_ref(env, old);
		delete_ref(env, key);
		delete_ref(env, value);
		if ((*env)->ExceptionCheck(env)) {
			return rd_fail(c, r, map);
		}
	}
	return map;
}

static jobject rd_value_in_frame(Ctx *c, Rd *r, int depth);

/* One tagged value; NULL with r->bad set if the data is malformed */
static jobject rd_value(Ctx *c, Rd *r, int depth) {
	JNIEnv *env = c->env;
	jobject o;
	if (depth > MAX_DEPTH || (*env)->PushLocalFrame(env, 16) < 0) {
		return rd_fail(c, r, NULL);
	}
	o = rd_value_in_frame(c, r, depth);
	return (*env)->PopLocalFrame(env, o);
}

static jobject rd_value_in_frame(Ctx *c, Rd *r, int depth) {
	int tag = (int)rd_be(r, 1);
	if (r->bad) {
		return NULL;
	}
	switch (tag) {
	case T_NULL:
		return NULL;
	case T_STRING:
		return rd_string(c, r);
	case T_STRING_ARRAY:
	case T_OBJECT_ARRAY:
		return rd_object_array(c, r, tag, depth);
	case T_LIST:
		return rd_list(c, r, depth);
	case T_MAP:
		return rd_map(c, r, depth);
	default:
		if (tag >= T_BYTE && tag <= T_BOOLEAN) {
			return rd_box(c, r, tag);
		}
		if (tag > T_ARRAY && tag <= T_ARRAY + T_BOOLEAN) {
			return rd_prim_array(c, r, tag - T_ARRAY);
		}
		return rd_fail(c, r, NULL);
	}
}

/* A value whose tag must be null or the given one */
static jobject rd_expect(Ctx *c, Rd *r, int tag) {
	int t = rd_peek(r);
	if (t != T_NULL && t != tag) {
		return rd_fail(c, r, NULL);
	}
	return rd_value(c, r, 0);
}

/* Steps over one tagged value without building it */
static void rd_skip(Rd *r, int depth) {
	int tag = (int)rd_be(r, 1);
	jsize n, i;
	if (r->bad || depth > MAX_DEPTH) {
		r->bad = 1;
		return;
	}
	switch (tag) {
	case T_NULL:
		return;
	case T_STRING:
		n = rd_count(r, 2);
		rd_take(r, (size_t)n * 2);
		return;
	case T_STRING_ARRAY:
	case T_OBJECT_ARRAY:
	case T_LIST:
		n = rd_count(r, 1);
		for (i = 0; i < n && !r->bad; i++) {
			rd_skip(r, depth + 1);
		}
		return;
	case T_MAP:
		n = rd_count(r, 2);
		for (i = 0; i < 2 * n && !r->bad; i++) {
			rd_skip(r, depth + 1);
		}
		return;
	default:
		if (tag >= T_BYTE && tag <= T_BOOLEAN) {
			rd_take(r, scalar_size(tag));
		} else if (tag > T_ARRAY && tag <= T_ARRAY + T_BOOLEAN) {
			n = rd_count(r, scalar_size(tag - T_ARRAY));
			rd_take(r, (size_t)n * scalar_size(tag - T_ARRAY));
		} else {
			r->bad = 1;
		}
		return;
	}
}

/*
 * Whether a tag fits a shape letter: 'I' Integer, 'H' Short, 'Z' Boolean, 'S' String or null,
 * 'A' int[] or null, 'O' array of objects or null, '*' anything.
 */
static int shape_fits(char shape, int tag) {
	switch (shape) {
	case 'I': return tag == T_INT;
	case 'H': return tag == T_SHORT;
	case 'Z': return tag == T_BOOLEAN;
	case 'S': return tag == T_NULL || tag == T_STRING;
	case 'A': return tag == T_NULL || tag == T_ARRAY + T_INT;
	case 'O': return tag == T_NULL || tag == T_OBJECT_ARRAY || tag == T_STRING_ARRAY;
	default: return 1;
	}
}

/* Steps over an Object[] whose elements fit shape, one letter each; sets r->bad otherwise */
static void rd_skip_shaped(Rd *r, const char *shape) {
	size_t i, n = strlen(shape);
	if (rd_be(r, 1) != T_OBJECT_ARRAY || rd_be(r, 4) != n) {
		r->bad = 1;
	}
	for (i = 0; i < n && !r->bad; i++) {
		if (!shape_fits(shape[i], rd_peek(r))) {
			r->bad = 1;
		}
		rd_skip(r, 1);
	}
}

/*
 * The value, if it is null or a container with tag whose elements are records of shape (or,
 * with a one-letter shape, values that fit it); checked before anything is built.
 */
static jobject rd_checked(Ctx *c, Rd *r, int tag, const char *shape) {
	size_t start = r->pos;
	jsize n, i;
	int t = rd_peek(r);
	if (t == T_NULL) {
		return rd_value(c, r, 0);
	}
	if (t != tag) {
		return rd_fail(c, r, NULL);
	}
	r->pos++;
	n = rd_count(r, 1);
	for (i = 0; i < n && !r->bad; i++) {
		if (shape[1] == '\0') {
			if (!shape_fits(shape[0], rd_peek(r))) {
				r->bad = 1;
			}
			rd_skip(r, 1);
		} else {
			rd_skip_shaped(r, shape);
		}
	}
	if (r->bad) {
		return NULL;
	}
	r->pos = start;
	return rd_value(c, r, 0);
}

/* The nine AROIData slots as convertMsg casts them */
static jobject rd_aroi_body(Ctx *c, Rd *r) {
	size_t start = r->pos;
	if (rd_peek(r) == T_NULL) {
		return rd_value(c, r, 0);
	}
	rd_skip_shaped(r, "IHSSAOI*I");
	if (r->bad) {
		return NULL;
	}
	r->pos = start;
	return rd_value(c, r, 0);
}

/* Records of address, name and bond state */
static jobject rd_bt_body(Ctx *c, Rd *r) {
	return rd_checked(c, r, T_OBJECT_ARRAY, "SSI");
}

/* Records of ssid, password, security, level, bssid and wps */
static jobject rd_wifi_body(Ctx *c, Rd *r) {
	return rd_checked(c, r, T_OBJECT_ARRAY, "SSIISZ");
}

static jobject rd_list_body(Ctx *c, Rd *r) {
	return rd_checked(c, r, T_LIST, "S");
}

/* The Object[] written by put_getters, read by kinds into constructor arguments */
static jobject rd_fields(Ctx *c, Rd *r, const Getter *g, int n, const char *cls_name,
		const char *ctor_sig) {
	JNIEnv *env = c->env;
	jvalue args[16];
	jclass k;
	jmethodID ctor;
	jobject o = NULL;
	int i, tag;
	memset(args, 0, sizeof(args));
	tag = (int)rd_be(r, 1);
	if (r->bad || tag == T_NULL) {
		return NULL;
	}
	if (tag != T_OBJECT_ARRAY || rd_be(r, 4) != (uint64_t)n) {
		return rd_fail(c, r, NULL);
	}
	for (i = 0; i < n && !r->bad; i++) {
		switch (g[i].kind) {
		case 'S':
			args[i].l = rd_expect(c, r, T_STRING);
			break;
		case 'M':
			args[i].l = rd_expect(c, r, T_MAP);
			break;
		case 'Z':
			if (rd_be(r, 1) != T_BOOLEAN) {
				r->bad = 1;
			}
			args[i] = rd_payload(r, T_BOOLEAN);
			break;
		default:
			if (rd_be(r, 1) != T_INT) {
				r->bad = 1;
			}
			args[i] = rd_payload(r, T_INT);
			break;
		}
	}
	if (!r->bad) {
		k = (*env)->FindClass(env, cls_name);
		ctor = k == NULL ? NULL : (*env)->GetMethodID(env, k, "<init>", ctor_sig);
		if (ctor != NULL) {
			o = (*env)->NewObjectA(env, k, ctor, args);
		}
		if ((*env)->ExceptionCheck(env) && o != NULL) {
			delete_ref(env, o);
			o = NULL;
		}
		if (o == NULL) {
			r->bad = 1;
		}
		delete_ref(env, k);
	}
	for (i = 0; i < n; i++) {
		if (g[i].kind == 'S' || g[i].kind == 'M') {
			delete_ref(env, args[i].l);
		}
	}
	return o;
}

static jobject rd_app_info(Ctx *c, Rd *r) {
	return rd_fields(c, r, app_info_getters, APP_INFO_FIELDS,
			"jp/co/evvorix/toto/tvf/data/AppInfoImpl",
			"(Ljava/lang/String;Ljava/lang/String;IILjava/lang/String;Ljava/lang/String;"
			"Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;"
			"Ljava/lang/String;)V");
}

static jobject rd_app_update(Ctx *c, Rd *r) {
	return rd_fields(c, r, app_update_getters, APP_UPDATE_FIELDS,
			"jp/co/evvorix/toto/tvf/data/AppUpdateInfoImpl",
			"(Ljava/lang/String;Ljava/lang/String;IIZILjava/lang/String;Ljava/lang/String;"
			"Ljava/lang/String;Ljava/util/HashMap;Ljava/util/HashMap;)V");
}

/* Reads length bytes of data from offset; null unless they are one whole message of kind */
static jobject unpack_msg(JNIEnv *env, jbyteArray data, jint offset, jint length, int kind,
		jobject (*body)(Ctx *, Rd *)) {
	Ctx c;
	Rd r;
	uint8_t *copy;
	jsize total;
	jobject res;
	if (data == NULL) {
		return NULL;
	}
	total = (*env)->GetArrayLength(env, data);
	if (offset < 0 || length < HEADER_SIZE || offset > total - length) {
		return NULL;
	}
	copy = malloc((size_t)length);
	if (copy == NULL) {
		throw_oom(env);
		return NULL;
	}
	(*env)->GetByteArrayRegion(env, data, offset, length, (jbyte *)copy);
	if ((*env)->ExceptionCheck(env)) {
		free(copy);
		return NULL;
	}
	if (copy[0] != 'E' || copy[1] != 'S' || copy[2] != FORMAT_VERSION || copy[3] != kind
			|| !has_room(env, 32)) {
		free(copy);
		return NULL;
	}
	memset(&c, 0, sizeof(c));
	c.env = env;
	r.p = copy;
	r.len = (size_t)length;
	r.pos = HEADER_SIZE;
	r.bad = 0;
	res = body(&c, &r);
	if (r.bad || r.pos != r.len) {
		delete_ref(env, res);
		res = NULL;
	}
	ctx_free(&c);
	free(copy);
	return res;
}

static jobject unpack_whole(JNIEnv *env, jbyteArray data, int kind,
		jobject (*body)(Ctx *, Rd *)) {
	if (data == NULL) {
		return NULL;
	}
	return unpack_msg(env, data, 0, (*env)->GetArrayLength(env, data), kind, body);
}

/* ---------------------------------------------------------------- AROIData */

JNIEXPORT jbyteArray JNICALL Java_jp_co_evvorix_toto_tvf_aroi_AROIData_AROIPack(
		JNIEnv *env, jclass cls, jobjectArray msg) {
	return pack_msg(env, KIND_AROI, msg, put_aroi);
}

JNIEXPORT jobjectArray JNICALL Java_jp_co_evvorix_toto_tvf_aroi_AROIData_AROIUnpack(
		JNIEnv *env, jclass cls, jbyteArray data) {
	return (jobjectArray)unpack_whole(env, data, KIND_AROI, rd_aroi_body);
}

JNIEXPORT jobjectArray JNICALL Java_jp_co_evvorix_toto_tvf_aroi_AROIData_AROIUnpackWithSize(
		JNIEnv *env, jclass cls, jbyteArray data, jint srcPos, jint length) {
	return (jobjectArray)unpack_msg(env, data, srcPos, length, KIND_AROI, rd_aroi_body);
}

/* ---------------------------------------------------------------- AppInfoPacker */

JNIEXPORT jbyteArray JNICALL Java_jp_co_evvorix_toto_tvf_api_AppInfoPacker_appInfoPack(
		JNIEnv *env, jclass cls, jobject info) {
	return pack_msg(env, KIND_APP_INFO, info, put_app_info);
}

JNIEXPORT jbyteArray JNICALL Java_jp_co_evvorix_toto_tvf_api_AppInfoPacker_appUpdateInfoPack(
		JNIEnv *env, jclass cls, jobject info) {
	return pack_msg(env, KIND_APP_UPDATE, info, put_app_update);
}

JNIEXPORT jobject JNICALL Java_jp_co_evvorix_toto_tvf_api_AppInfoPacker_appInfoUnpack(
		JNIEnv *env, jclass cls, jbyteArray data) {
	return unpack_whole(env, data, KIND_APP_INFO, rd_app_info);
}

JNIEXPORT jobject JNICALL Java_jp_co_evvorix_toto_tvf_api_AppInfoPacker_appUpdateInfoUnpack(
		JNIEnv *env, jclass cls, jbyteArray data) {
	return unpack_whole(env, data, KIND_APP_UPDATE, rd_app_update);
}

JNIEXPORT jbyteArray JNICALL Java_jp_co_evvorix_toto_tvf_api_AppInfoPacker_appListPack(
		JNIEnv *env, jclass cls, jobject list) {
	return pack_msg(env, KIND_APP_LIST, list, put_plain);
}

JNIEXPORT jobject JNICALL Java_jp_co_evvorix_toto_tvf_api_AppInfoPacker_appListUnpack(
		JNIEnv *env, jclass cls, jbyteArray data) {
	return unpack_whole(env, data, KIND_APP_LIST, rd_list_body);
}

/* ---------------------------------------------------------------- BTDeviceImpl */

JNIEXPORT jbyteArray JNICALL Java_jp_co_evvorix_toto_tvf_data_BTDeviceImpl_devicePack(
		JNIEnv *env, jclass cls, jobjectArray msg) {
	return pack_msg(env, KIND_BT_DEVICE, msg, put_record_list);
}

JNIEXPORT jobjectArray JNICALL Java_jp_co_evvorix_toto_tvf_data_BTDeviceImpl_deviceUnpack(
		JNIEnv *env, jclass cls, jbyteArray data) {
	return (jobjectArray)unpack_whole(env, data, KIND_BT_DEVICE, rd_bt_body);
}

/* ---------------------------------------------------------------- WiFiAccessPointImpl */

JNIEXPORT jbyteArray JNICALL Java_jp_co_evvorix_toto_tvf_data_WiFiAccessPointImpl_wifiPack(
		JNIEnv *env, jclass cls, jobjectArray arg) {
	return pack_msg(env, KIND_WIFI, arg, put_record_list);
}

JNIEXPORT jobjectArray JNICALL Java_jp_co_evvorix_toto_tvf_data_WiFiAccessPointImpl_wifiUnpack(
		JNIEnv *env, jclass cls, jbyteArray arg) {
	return (jobjectArray)unpack_whole(env, arg, KIND_WIFI, rd_wifi_body);
}

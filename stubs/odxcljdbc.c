/*
 * STAND-IN for odxcljdbc, the Belretix native client library, and for the Belretix server behind
 * it: neither can be had here. This small JNI library serves everything in process and hands the
 * SQL to SQLite. The logon "belretix" opens the server's own catalog, an in-memory database that
 * holds the $VERSIONS table; any other logon names an SQLite database file. Only the natives that
 * the Java code calls are here, with their arguments in the order that the Java callers pass them.
 *
 * A query is read whole when it runs. Its column info is one byte array: two ints (column count,
 * row length), an int table of RSI fields per column (string fields hold an offset into the text
 * that follows the table), then that text. A fetched row holds, for each column, a null flag byte
 * followed by the value as text, NUL padded to the column's RSI_LENGTH.
 */
#include <ctype.h>
#include <pwd.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/utsname.h>
#include <time.h>
#include <unistd.h>

#include <jni.h>
#include <sqlite3.h>

#define VERSION          "1.4.0"
#define STATUS_SLOTS     20
#define BUSY_TIMEOUT     60000	/* milliseconds to wait for another session's write */

/* status slots, as OdxCLJStatus reads them */
#define ST_ERROR         0
#define ST_COUNT         3
#define ST_ROW_LENGTH    4
#define ST_CURSOR        6
#define ST_UPDATE_CURSOR 7
#define ST_COLUMNS       12
#define ST_UPDATE_FLAG   16	/* set when slot 3 holds a row count */

/* error codes: the server's are ERR_SERVER plus the SQLite result code */
#define ERR_SERVER        10000
#define ERR_NOT_CONNECTED 11101
#define ERR_NO_CURSOR     11114

/* result set column info fields, numbered as in OdxCLJNative; 0 is the field's offset in a row */
enum { RSI_OFFSET, RSI_TYPE, RSI_SUBTYPE, RSI_ENVIRONMENT, RSI_DATABASE, RSI_TABLE, RSI_COLUMN,
	RSI_LABEL, RSI_ALIAS, RSI_DATATYPE, RSI_LENGTH, RSI_OCCUR, RSI_PRECISION, RSI_SCALE, RSI_USAGE,
	RSI_OPTIONS, RSI_REQ_DATATYPE, RSI_REQ_LENGTH, RSI_REQ_USAGE, RSI_REQ_OPTIONS, RSI_OA_DATATYPE,
	RSI_OA_LENGTH, RSI_FIELDS };

static const char STRING_FIELD[RSI_FIELDS] = { [RSI_ENVIRONMENT] = 1, [RSI_DATABASE] = 1,
	[RSI_TABLE] = 1, [RSI_COLUMN] = 1, [RSI_LABEL] = 1, [RSI_ALIAS] = 1, [RSI_OPTIONS] = 1,
	[RSI_REQ_OPTIONS] = 1 };

/* Belretix datatypes, from the SQLite affinity of a declared type or the class of a value */
enum { DT_NONE, DT_CHARACTER, DT_INTEGER, DT_FLOAT, DT_DECIMAL, DT_BINARY };
static const int JDBC_TYPE[] = { 12, 12, 4, 8, 3, 2004 };	/* java.sql.Types of each */
static const int PRECISION[] = { 0, 0, 19, 15, 15, 0 };
static const int SIZE[] = { 0, 0, 8, 8, 8, 0 };

typedef struct { int32_t columns, rowLength; int32_t field[][RSI_FIELDS]; } Info;

typedef struct Cursor {
	int            id, columns, rows, next;
	int           *width;	/* field width of each column */
	int           *offset;	/* field offset of each column in a row */
	int            rowLength;
	char         **value;	/* rows x columns, NULL for SQL NULL */
	struct Cursor *link;
} Cursor;

typedef struct {
	sqlite3 *db;
	char    *name, *file;
	int      readOnly, top, lastCursor;
	char     timezone[64];	/* set by SET TIMEZONE, empty for the process's own */
	Cursor  *cursors;
} Session;

#define SESSION(instance) ((Session *) (intptr_t) (instance))

/* ---------------------------------------------------------------- helpers */

static char *utf(JNIEnv *env, jstring s)
{
	const char *chars;
	char *copy;

	if (!s)
		return strdup("");
	chars = (*env)->GetStringUTFChars(env, s, NULL);
	copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return copy;
}

static jbyteArray bytes(JNIEnv *env, const char *text, int length)
{
	jbyteArray array = (*env)->NewByteArray(env, length);

	(*env)->SetByteArrayRegion(env, array, 0, length, (const jbyte *) text);
	return array;
}

/* A Java string of UTF-8 text */
static jstring string(JNIEnv *env, const char *text, int length)
{
	jclass cls;
	jmethodID init;

	if (!text)
		return NULL;
	cls = (*env)->FindClass(env, "java/lang/String");
	init = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
	return (*env)->NewObject(env, cls, init, bytes(env, text, length), (*env)->NewStringUTF(env, "UTF-8"));
}

static jstring text(JNIEnv *env, const char *s)
{
	return string(env, s, s ? (int) strlen(s) : 0);
}

static const char *skip(const char *s)
{
	while (isspace((unsigned char) *s) || *s == '(')
		++s;
	return s;
}

/* The word at s, when it is the given keyword: returns what follows it, else NULL */
static const char *word(const char *s, const char *keyword)
{
	size_t n = strlen(keyword);

	s = skip(s);
	if (strncasecmp(s, keyword, n) || isalnum((unsigned char) s[n]) || s[n] == '_')
		return NULL;
	return skip(s + n);
}

static const char *staticMessage(int rc)
{
	static const struct { int code; const char *text; } MESSAGES[] = {
		{ 11101, "Not connected to an environment" },
		{ 11102, "The statement or result set is closed" },
		{ 11103, "Invalid column index" },
		{ 11104, "Only one of the connect options strict and relaxed may be given" },
		{ 11105, "Unable to open the client trace file" },
		{ 11106, "Not supported by the Belretix JDBC driver" },
		{ 11107, "The column value is not a number" },
		{ 11108, "The statement returned no result set" },
		{ 11109, "The statement returned a result set" },
		{ 11110, "Router configuration file not found" },
		{ 11111, "Router configuration file is not valid" },
		{ 11112, "Router configuration does not define the chosen server" },
		{ 11113, "The result set has no current row" },
		{ 11114, "No cursor is open" },
	};
	size_t i;

	if (rc > ERR_SERVER && rc <= ERR_SERVER + 255)
		return sqlite3_errstr(rc - ERR_SERVER);
	for (i = 0; i < sizeof MESSAGES / sizeof MESSAGES[0]; ++i)
		if (MESSAGES[i].code == rc)
			return MESSAGES[i].text;
	return "Unknown error";
}

/* Sets the error code in the status and returns the message bytes */
static jbyteArray fail(JNIEnv *env, int *status, int code, const char *message)
{
	if (!message)
		message = staticMessage(code);
	status[ST_ERROR] = code;
	return bytes(env, message, (int) strlen(message));
}

static jbyteArray serverError(JNIEnv *env, Session *s, int *status, int rc)
{
	return fail(env, status, ERR_SERVER + (rc & 0xff), sqlite3_errmsg(s->db));
}

static void readStatus(JNIEnv *env, jintArray array, int *status)
{
	memset(status, 0, STATUS_SLOTS * sizeof *status);
	(*env)->GetIntArrayRegion(env, array, 0, STATUS_SLOTS, (jint *) status);
}

static void writeStatus(JNIEnv *env, jintArray array, const int *status)
{
	(*env)->SetIntArrayRegion(env, array, 0, STATUS_SLOTS, (const jint *) status);
}

static void freeCursor(Cursor *c)
{
	int i;

	for (i = 0; i < c->rows * c->columns; ++i)
		free(c->value[i]);
	free(c->value);
	free(c->width);
	free(c->offset);
	free(c);
}

static void closeCursor(Session *s, int id)
{
	Cursor **link;

	for (link = &s->cursors; *link; link = &(*link)->link)
		if ((*link)->id == id) {
			Cursor *c = *link;
			*link = c->link;
			freeCursor(c);
			return;
		}
}

/* ---------------------------------------------------------------- connect */

/* Options are words or name='value' pairs, apart by blanks or '&'; READONLY is honoured */
static int readOnlyOption(const char *options)
{
	char *copy = strdup(options), *token, *save, *value;
	int readOnly = 0;

	for (token = strtok_r(copy, " &", &save); token; token = strtok_r(NULL, " &", &save)) {
		if ((value = strchr(token, '=')))
			*value++ = '\0';
		if (strcasecmp(token, "READONLY"))
			continue;
		if (value && (*value == '\'' || *value == '"')) {
			++value;
			value[strcspn(value, "'\"")] = '\0';
		}
		readOnly = !value || !strcasecmp(value, "Y") || !strcasecmp(value, "YES") ||
			!strcasecmp(value, "TRUE") || !strcasecmp(value, "ON") || !strcmp(value, "1");
	}
	free(copy);
	return readOnly;
}

/* The server's own catalog: the $VERSIONS table */
static int createVersions(sqlite3 *db)
{
	struct utsname u;
	struct passwd *pw = getpwuid(getuid());
	char os[2 * sizeof u.sysname], user[256];
	sqlite3_stmt *stmt = NULL;
	int rc, i;

	uname(&u);
	snprintf(os, sizeof os, "%s %s", u.sysname, u.release);
	snprintf(user, sizeof user, "%s", pw ? pw->pw_name : "");
	if (pw && pw->pw_gecos && *pw->pw_gecos)
		snprintf(user, sizeof user, "%.*s", (int) strcspn(pw->pw_gecos, ","), pw->pw_gecos);
	{
		const char *rows[][3] = {
			{ "BELRETIX", "Belretix server (stand-in)", VERSION },
			{ "SQLITE", "SQLite", sqlite3_libversion() },
			{ "OS_NAME", "Operating system", os },
			{ "NODENAME", "Node name", u.nodename },
			{ "FULL_USERNAME", "User name", user },
		};

		rc = sqlite3_exec(db, "CREATE TABLE \"$VERSIONS\"(\"$TAG\" TEXT, \"$PRODUCT\" TEXT, \"$VERSION\" TEXT)",
			NULL, NULL, NULL);
		if (rc == SQLITE_OK)
			rc = sqlite3_prepare_v2(db, "INSERT INTO \"$VERSIONS\" VALUES (?, ?, ?)", -1, &stmt, NULL);
		for (i = 0; rc == SQLITE_OK && i < (int) (sizeof rows / sizeof rows[0]); ++i) {
			sqlite3_bind_text(stmt, 1, rows[i][0], -1, SQLITE_STATIC);
			sqlite3_bind_text(stmt, 2, rows[i][1], -1, SQLITE_STATIC);
			sqlite3_bind_text(stmt, 3, rows[i][2], -1, SQLITE_STATIC);
			rc = sqlite3_step(stmt) == SQLITE_DONE ? sqlite3_reset(stmt) : SQLITE_ERROR;
		}
		sqlite3_finalize(stmt);
	}
	return rc;
}

/*
 * logon: [user/password@][[host:port]]file[&options]. The user and node are accepted, nothing is
 * dialled and no password is checked.
 */
JNIEXPORT jbyteArray JNICALL Java_belretix_client_OdxCLJNative_connect(JNIEnv *env, jclass cls,
	jstring jlogon, jstring joptions, jintArray jstatus, jstring juser, jstring jpassword, jlong instance)
{
	Session *s = SESSION(instance);
	char *logon = utf(env, jlogon), *options = utf(env, joptions), *file = logon, *at, *slash, *amp, *base;
	int status[STATUS_SLOTS], rc;
	jbyteArray result = NULL;

	readStatus(env, jstatus, status);
	status[ST_ERROR] = 0;
	at = strchr(file, '@');
	slash = strchr(file, '/');
	if (at && at != file && !strchr("/.[", *file) && (!slash || slash > at || !memchr(slash + 1, '/', at - slash - 1)))
		file = at + 1;
	if (*file == '[' && strchr(file, ']'))
		file = strchr(file, ']') + 1;
	if ((amp = strchr(file, '&')))
		*amp++ = '\0';
	s->readOnly = readOnlyOption(options) || (amp && readOnlyOption(amp));
	s->top = 0;
	s->timezone[0] = '\0';
	if (!strcasecmp(file, "belretix"))
		rc = sqlite3_open(":memory:", &s->db);
	else
		rc = sqlite3_open_v2(file, &s->db, s->readOnly ? SQLITE_OPEN_READONLY :
			SQLITE_OPEN_READWRITE | SQLITE_OPEN_CREATE, NULL);
	sqlite3_busy_timeout(s->db, BUSY_TIMEOUT);
	if (rc == SQLITE_OK)
		rc = strcasecmp(file, "belretix") ? sqlite3_exec(s->db, "SELECT count(*) FROM sqlite_master",
			NULL, NULL, NULL) : createVersions(s->db);
	if (rc != SQLITE_OK) {
		result = s->db ? serverError(env, s, status, rc) : fail(env, status, ERR_SERVER + rc, NULL);
		sqlite3_close(s->db);
		s->db = NULL;
	}
	else {
		base = strrchr(file, '/') ? strrchr(file, '/') + 1 : file;
		s->file = strdup(file);
		s->name = strndup(base, strchr(base, '.') && strchr(base, '.') != base ? (size_t) (strchr(base, '.') - base) : strlen(base));
	}
	writeStatus(env, jstatus, status);
	free(logon);
	free(options);
	return result;
}

JNIEXPORT jbyteArray JNICALL Java_belretix_client_OdxCLJNative_disconnect(JNIEnv *env, jclass cls,
	jlong instance, jintArray jstatus)
{
	Session *s = SESSION(instance);

	while (s->cursors)
		closeCursor(s, s->cursors->id);
	sqlite3_close_v2(s->db);
	s->db = NULL;
	free(s->name);
	free(s->file);
	s->name = s->file = NULL;
	return NULL;
}

/* ---------------------------------------------------------------- execute */

static int ident(char c)
{
	return isalnum((unsigned char) c) || c == '_' || c == '$';
}

/* Reads $name identifiers as names: $TAG becomes "$TAG", outside quoted text */
static char *names(const char *sql)
{
	char *out = malloc(2 * strlen(sql) + 1), *o = out, quote = 0;
	const char *p;

	for (p = sql; *p; ++p) {
		if (quote) {
			if (*p == quote)
				quote = 0;
		}
		else if (*p == '\'' || *p == '"' || *p == '`' || *p == '[')
			quote = *p == '[' ? ']' : *p;
		else if (*p == '$' && (p == sql || !ident(p[-1])) && ident(p[1])) {
			*o++ = '"';
			while (ident(*p))
				*o++ = *p++;
			*o++ = '"';
			--p;
			continue;
		}
		*o++ = *p;
	}
	*o = '\0';
	return out;
}

/* SQLite's affinity rules for a declared type */
static int affinity(const char *decl)
{
	char up[128];
	int i;

	for (i = 0; decl[i] && i < (int) sizeof up - 1; ++i)
		up[i] = toupper((unsigned char) decl[i]);
	up[i] = '\0';
	if (strstr(up, "INT"))
		return DT_INTEGER;
	if (strstr(up, "CHAR") || strstr(up, "CLOB") || strstr(up, "TEXT"))
		return DT_CHARACTER;
	if (!*up || strstr(up, "BLOB"))
		return DT_BINARY;
	if (strstr(up, "REAL") || strstr(up, "FLOA") || strstr(up, "DOUB"))
		return DT_FLOAT;
	return DT_DECIMAL;
}

static const int CLASS_TYPE[] = { DT_NONE, DT_INTEGER, DT_FLOAT, DT_CHARACTER, DT_BINARY, DT_CHARACTER };

/*
 * The column info of a read query; storage holds the SQLite class of each first value. TYPE is the
 * java.sql.Types code; SUBTYPE the SQLite class of the first value; DATATYPE and LENGTH describe
 * the text field in a row; OA_DATATYPE and OA_LENGTH the values (widest text, or the number size);
 * REQ_DATATYPE, REQ_LENGTH, REQ_USAGE (NOT NULL) and REQ_OPTIONS (collation) what the origin column
 * declares; USAGE is 0 for an expression, 1 for a table column, 2 for a key; OPTIONS its constraints.
 */
static jbyteArray columnInfo(JNIEnv *env, Session *s, sqlite3_stmt *stmt, Cursor *c, const int *storage,
	const int *valueWidth)
{
	int columns = c->columns, i, f, used = 0, size;
	char **strings = malloc(columns * RSI_FIELDS * sizeof(char *)), *textArea;
	int32_t (*field)[RSI_FIELDS] = calloc(columns, sizeof *field);
	Info *info;
	jbyteArray result;
	size_t head = sizeof(Info) + columns * sizeof *field, length = head;

	for (i = 0; i < columns; ++i) {
		const char *decl = sqlite3_column_decltype(stmt, i), *origin = sqlite3_column_origin_name(stmt, i);
		const char *database = sqlite3_column_database_name(stmt, i), *table = sqlite3_column_table_name(stmt, i);
		const char *label = sqlite3_column_name(stmt, i), *type = NULL, *collation = NULL, *paren;
		int notNull = 0, key = 0, autoIncrement = 0, kind, declared, scale = 0;
		char options[64], *value[RSI_FIELDS] = { NULL };

		if (origin)
			sqlite3_table_column_metadata(s->db, database, table, origin, &type, &collation, &notNull, &key,
				&autoIncrement);
		kind = decl ? affinity(decl) : CLASS_TYPE[storage[i]];
		declared = 0;
		if (decl && (paren = strchr(decl, '(')))
			sscanf(paren, "(%d ,%d", &declared, &scale);
		snprintf(options, sizeof options, "%s%s%s", key ? "PRIMARY KEY " : "", notNull ? "NOT NULL " : "",
			autoIncrement ? "AUTOINCREMENT " : "");
		options[strlen(options) ? strlen(options) - 1 : 0] = '\0';
		size = kind == DT_CHARACTER || kind == DT_BINARY ? valueWidth[i] : SIZE[kind];

		field[i][RSI_OFFSET] = c->offset[i];
		field[i][RSI_TYPE] = JDBC_TYPE[kind];
		field[i][RSI_SUBTYPE] = storage[i];
		field[i][RSI_DATATYPE] = DT_CHARACTER;
		field[i][RSI_LENGTH] = c->width[i];
		field[i][RSI_OCCUR] = 1;
		field[i][RSI_PRECISION] = declared ? declared : PRECISION[kind] ? PRECISION[kind] : c->width[i];
		field[i][RSI_SCALE] = scale;
		field[i][RSI_USAGE] = origin ? (key ? 2 : 1) : 0;
		field[i][RSI_REQ_DATATYPE] = kind;
		field[i][RSI_REQ_LENGTH] = declared ? declared : SIZE[kind];
		field[i][RSI_REQ_USAGE] = notNull;
		field[i][RSI_OA_DATATYPE] = kind;
		field[i][RSI_OA_LENGTH] = size;
		value[RSI_ENVIRONMENT] = origin ? s->file : "";
		value[RSI_DATABASE] = origin ? (char *) database : "";
		value[RSI_TABLE] = origin ? (char *) table : "";
		value[RSI_COLUMN] = origin ? (char *) origin : "";
		value[RSI_LABEL] = (char *) label;
		value[RSI_ALIAS] = origin && strcmp(label, origin) ? (char *) label : "";
		value[RSI_OPTIONS] = options;
		value[RSI_REQ_OPTIONS] = collation ? (char *) collation : "";
		for (f = 0; f < RSI_FIELDS; ++f)
			if (STRING_FIELD[f]) {
				field[i][f] = (int32_t) (length - head);
				strings[used] = strdup(value[f]);
				length += strlen(strings[used++]) + 1;
			}
	}
	info = calloc(1, length);
	info->columns = columns;
	info->rowLength = c->rowLength;
	memcpy(info->field, field, columns * sizeof *field);
	for (textArea = (char *) info + head, i = 0; i < used; ++i) {
		strcpy(textArea, strings[i]);
		textArea += strlen(strings[i]) + 1;
		free(strings[i]);
	}
	result = bytes(env, (const char *) info, (int) length);
	free(info);
	free(field);
	free(strings);
	return result;
}

/* Runs a query: reads its rows into a new cursor, up to cap rows when cap > 0 */
static jbyteArray query(JNIEnv *env, Session *s, sqlite3_stmt *stmt, int *status, int cap)
{
	Cursor *c = calloc(1, sizeof *c);
	int columns = sqlite3_column_count(stmt), rc = SQLITE_DONE, i, allocated = 0;
	int *storage = calloc(columns, sizeof(int)), *valueWidth = calloc(columns, sizeof(int));
	jbyteArray result;

	c->columns = columns;
	c->width = calloc(columns, sizeof(int));
	c->offset = calloc(columns, sizeof(int));
	for (i = 0; i < columns; ++i)
		c->width[i] = strlen(sqlite3_column_name(stmt, i));
	while ((cap <= 0 || c->rows < cap) && (rc = sqlite3_step(stmt)) == SQLITE_ROW) {
		if (c->rows == allocated) {
			allocated = allocated ? 2 * allocated : 64;
			c->value = realloc(c->value, (size_t) allocated * columns * sizeof(char *));
		}
		for (i = 0; i < columns; ++i) {
			int type = sqlite3_column_type(stmt, i);
			const char *value = (const char *) sqlite3_column_text(stmt, i);
			int length = sqlite3_column_bytes(stmt, i);

			if (c->rows == 0)
				storage[i] = type;
			c->value[c->rows * columns + i] = type == SQLITE_NULL ? NULL : strndup(value ? value : "", length);
			if (length > valueWidth[i])
				valueWidth[i] = length;
		}
		c->rows++;
	}
	if (rc != SQLITE_ROW && rc != SQLITE_DONE) {
		freeCursor(c);
		free(storage);
		free(valueWidth);
		return serverError(env, s, status, rc);
	}
	for (i = 0; i < columns; ++i) {
		if (valueWidth[i] > c->width[i])
			c->width[i] = valueWidth[i];
		if (c->width[i] == 0)
			c->width[i] = 1;
		c->offset[i] = c->rowLength;
		c->rowLength += 1 + c->width[i];
	}
	result = columnInfo(env, s, stmt, c, storage, valueWidth);
	c->id = ++s->lastCursor;
	c->link = s->cursors;
	s->cursors = c;
	status[ST_CURSOR] = c->id;
	status[ST_COLUMNS] = columns;
	status[ST_ROW_LENGTH] = c->rowLength;
	status[ST_COUNT] = c->rows;
	free(storage);
	free(valueWidth);
	return result;
}

/* SET TOP n caps later queries' rows; SET TIMEZONE zone is kept; other settings are accepted */
static void set(Session *s, const char *setting)
{
	const char *value;

	if ((value = word(setting, "TOP")))
		s->top = atoi(value);
	else if ((value = word(setting, "TIMEZONE"))) {
		if (*value == '\'' || *value == '"')
			++value;
		snprintf(s->timezone, sizeof s->timezone, "%.*s", (int) strcspn(value, "'\" ;"), value);
		if (!strcasecmp(s->timezone, "DEFAULT"))
			s->timezone[0] = '\0';
	}
}

static jbyteArray run(JNIEnv *env, Session *s, const char *sql, int *status, int maxRows)
{
	sqlite3_stmt *stmt;
	const char *rest;
	char *qualify = NULL;
	jbyteArray result = NULL;
	int rc, cap = maxRows > 0 && (s->top <= 0 || maxRows < s->top) ? maxRows : s->top;

	/* QUALIFY t WHERE c counts t's rows that meet c */
	if ((rest = word(sql, "QUALIFY"))) {
		qualify = malloc(strlen(rest) + 32);
		sprintf(qualify, "SELECT count(*) FROM %s", rest);
		sql = qualify;
	}
	rc = sqlite3_prepare_v2(s->db, sql, -1, &stmt, NULL);
	if (rc != SQLITE_OK)
		result = serverError(env, s, status, rc);
	else if (stmt && qualify) {
		rc = sqlite3_step(stmt);
		if (rc == SQLITE_ROW) {
			status[ST_COUNT] = sqlite3_column_int(stmt, 0);
			status[ST_UPDATE_FLAG] = 1;
		}
		else
			result = serverError(env, s, status, rc);
	}
	else if (stmt && sqlite3_column_count(stmt) > 0)
		result = query(env, s, stmt, status, cap);
	else if (stmt) {
		while ((rc = sqlite3_step(stmt)) == SQLITE_ROW)
			;
		if (rc != SQLITE_DONE)
			result = serverError(env, s, status, rc);
		else if (word(sql, "INSERT") || word(sql, "UPDATE") || word(sql, "DELETE") || word(sql, "REPLACE")) {
			status[ST_COUNT] = sqlite3_changes(s->db);
			status[ST_UPDATE_FLAG] = 1;
		}
	}
	sqlite3_finalize(stmt);
	free(qualify);
	return result;
}

/*
 * A query returns its column info and opens a cursor (slot 6) with the column count in slot 12
 * and the row length in slot 4; a change leaves its row count in slot 3.
 */
JNIEXPORT jbyteArray JNICALL Java_belretix_client_OdxCLJNative_executeSQL(JNIEnv *env, jclass cls,
	jlong instance, jintArray jstatus, jstring joptions, jint maxRows, jstring jsql)
{
	Session *s = SESSION(instance);
	char *given = utf(env, jsql), *sql = names(given);
	const char *setting;
	int status[STATUS_SLOTS];
	jbyteArray result = NULL;

	readStatus(env, jstatus, status);
	status[ST_ERROR] = status[ST_COUNT] = status[ST_COLUMNS] = status[ST_UPDATE_FLAG] = 0;
	if (!s->db)
		result = fail(env, status, ERR_NOT_CONNECTED, NULL);
	else if ((setting = word(sql, "SET")))
		set(s, setting);
	else
		result = run(env, s, sql, status, maxRows);
	writeStatus(env, jstatus, status);
	free(given);
	free(sql);
	return result;
}

JNIEXPORT jint JNICALL Java_belretix_client_OdxCLJNative_getResultSetInfoInt(JNIEnv *env, jclass cls,
	jbyteArray jinfo, jint row, jint field)
{
	Info *info = (*env)->GetPrimitiveArrayCritical(env, jinfo, NULL);
	jint value = row >= 0 && row < info->columns && field >= 0 && field < RSI_FIELDS && !STRING_FIELD[field] ?
		info->field[row][field] : 0;

	(*env)->ReleasePrimitiveArrayCritical(env, jinfo, info, JNI_ABORT);
	return value;
}

JNIEXPORT jstring JNICALL Java_belretix_client_OdxCLJNative_getResultSetInfoString(JNIEnv *env, jclass cls,
	jbyteArray jinfo, jint row, jint field)
{
	Info *info = (*env)->GetPrimitiveArrayCritical(env, jinfo, NULL);
	char *value = NULL;

	if (row >= 0 && row < info->columns && field >= 0 && field < RSI_FIELDS && STRING_FIELD[field])
		value = strdup((char *) &info->field[info->columns][0] + info->field[row][field]);
	(*env)->ReleasePrimitiveArrayCritical(env, jinfo, info, JNI_ABORT);
	{
		jstring result = text(env, value);
		free(value);
		return result;
	}
}

/* ---------------------------------------------------------------- rows */

/* Copies up to rows rows of the cursor in slot 6 into buffer; slot 3 gets the number copied */
JNIEXPORT jbyteArray JNICALL Java_belretix_client_OdxCLJNative_fetch(JNIEnv *env, jclass cls,
	jlong instance, jintArray jstatus, jint rows, jbyteArray jinfo, jbyteArray jbuffer, jbyteArray jrowStatus)
{
	Session *s = SESSION(instance);
	int status[STATUS_SLOTS], copied = 0, i;
	int capacity = (*env)->GetArrayLength(env, jbuffer);
	Cursor *c;
	char *buffer, *row;

	readStatus(env, jstatus, status);
	status[ST_ERROR] = 0;
	for (c = s->cursors; c && c->id != status[ST_CURSOR]; c = c->link)
		;
	if (!c) {
		jbyteArray result = fail(env, status, ERR_NO_CURSOR, NULL);
		writeStatus(env, jstatus, status);
		return result;
	}
	buffer = (*env)->GetPrimitiveArrayCritical(env, jbuffer, NULL);
	for (; copied < rows && c->next < c->rows && (copied + 1) * c->rowLength <= capacity; ++copied, ++c->next) {
		row = buffer + copied * c->rowLength;
		memset(row, 0, c->rowLength);
		for (i = 0; i < c->columns; ++i) {
			char *value = c->value[c->next * c->columns + i];

			row[c->offset[i]] = value == NULL;
			if (value)
				memcpy(row + c->offset[i] + 1, value, strlen(value));
		}
	}
	(*env)->ReleasePrimitiveArrayCritical(env, jbuffer, buffer, 0);
	status[ST_COUNT] = copied;
	writeStatus(env, jstatus, status);
	return NULL;
}

/* A row's column as text, or null for SQL NULL; field_offset is an offset within the field */
JNIEXPORT jstring JNICALL Java_belretix_client_OdxCLJNative_getColumnValueString(JNIEnv *env, jclass cls,
	jbyteArray jinfo, jbyteArray jbuffer, jint row, jint column, jint fieldOffset)
{
	int capacity = (*env)->GetArrayLength(env, jbuffer), length = 0, position, width;
	Info *info = (*env)->GetPrimitiveArrayCritical(env, jinfo, NULL);
	char *buffer = (*env)->GetPrimitiveArrayCritical(env, jbuffer, NULL), *copy = NULL;
	jstring result;

	if (column >= 0 && column < info->columns) {
		position = row * info->rowLength + info->field[column][RSI_OFFSET];
		width = info->field[column][RSI_LENGTH] - fieldOffset;
		if (position >= 0 && fieldOffset >= 0 && width >= 0 && position + 1 + fieldOffset + width <= capacity &&
			!buffer[position]) {
			length = strnlen(buffer + position + 1 + fieldOffset, width);
			copy = malloc(length + 1);
			memcpy(copy, buffer + position + 1 + fieldOffset, length);
		}
	}
	(*env)->ReleasePrimitiveArrayCritical(env, jbuffer, buffer, JNI_ABORT);
	(*env)->ReleasePrimitiveArrayCritical(env, jinfo, info, JNI_ABORT);
	result = string(env, copy, length);
	free(copy);
	return result;
}

/* Closes the cursors in slots 6 and 7 */
JNIEXPORT jbyteArray JNICALL Java_belretix_client_OdxCLJNative_closeCursor(JNIEnv *env, jclass cls,
	jlong instance, jintArray jstatus)
{
	Session *s = SESSION(instance);
	int status[STATUS_SLOTS];

	readStatus(env, jstatus, status);
	closeCursor(s, status[ST_CURSOR]);
	closeCursor(s, status[ST_UPDATE_CURSOR]);
	return NULL;
}

/* Ends the statement that the session is running */
JNIEXPORT jbyteArray JNICALL Java_belretix_client_OdxCLJNative_cancel(JNIEnv *env, jclass cls,
	jlong instance, jintArray jstatus)
{
	Session *s = SESSION(instance);

	if (s->db)
		sqlite3_interrupt(s->db);
	return NULL;
}

/* ---------------------------------------------------------------- session answers */

JNIEXPORT void JNICALL Java_belretix_client_OdxCLJNative_initialize(JNIEnv *env, jclass cls)
{
	sqlite3_initialize();
	tzset();
}

JNIEXPORT jintArray JNICALL Java_belretix_client_OdxCLJNative_createStatus(JNIEnv *env, jclass cls)
{
	return (*env)->NewIntArray(env, STATUS_SLOTS);
}

JNIEXPORT jlong JNICALL Java_belretix_client_OdxCLJNative_createInstance(JNIEnv *env, jclass cls)
{
	return (jlong) (intptr_t) calloc(1, sizeof(Session));
}

JNIEXPORT jstring JNICALL Java_belretix_client_OdxCLJNative_getStaticErrorMessage(JNIEnv *env, jclass cls, jint rc)
{
	return text(env, staticMessage(rc));
}

JNIEXPORT jstring JNICALL Java_belretix_client_OdxCLJNative_getString(JNIEnv *env, jclass cls, jbyteArray in)
{
	jbyte *data;
	jstring result;

	if (!in)
		return NULL;
	data = (*env)->GetByteArrayElements(env, in, NULL);
	result = string(env, (const char *) data, (*env)->GetArrayLength(env, in));
	(*env)->ReleaseByteArrayElements(env, in, data, JNI_ABORT);
	return result;
}

/* 1 on a little-endian host */
JNIEXPORT jint JNICALL Java_belretix_client_OdxCLJNative_getEndianFlag(JNIEnv *env, jclass cls, jlong instance)
{
	const int one = 1;

	return *(const char *) &one;
}

JNIEXPORT jboolean JNICALL Java_belretix_client_OdxCLJNative_getReadOnlyFlag(JNIEnv *env, jclass cls, jlong instance)
{
	return (jboolean) SESSION(instance)->readOnly;
}

/* The library's version for instance 0, else the server's: both are the stand-in's */
JNIEXPORT jstring JNICALL Java_belretix_client_OdxCLJNative_getOaVersion(JNIEnv *env, jclass cls, jlong instance)
{
	return text(env, VERSION);
}

JNIEXPORT jstring JNICALL Java_belretix_client_OdxCLJNative_getTimezone(JNIEnv *env, jclass cls, jlong instance)
{
	Session *s = SESSION(instance);

	return text(env, s->timezone[0] ? s->timezone : tzname[0]);
}

JNIEXPORT jstring JNICALL Java_belretix_client_OdxCLJNative_getEnvironmentName(JNIEnv *env, jclass cls, jlong instance)
{
	return text(env, SESSION(instance)->name);
}

JNIEXPORT jstring JNICALL Java_belretix_client_OdxCLJNative_getEnvironmentFile(JNIEnv *env, jclass cls, jlong instance)
{
	return text(env, SESSION(instance)->file);
}

JNIEXPORT jstring JNICALL Java_belretix_client_OdxCLJNative_getOdbcSrvVersion(JNIEnv *env, jclass cls, jlong instance)
{
	char version[64];

	snprintf(version, sizeof version, "SQLite %s", sqlite3_libversion());
	return text(env, version);
}

JNIEXPORT jboolean JNICALL Java_belretix_client_OdxCLJNative_isTTY(JNIEnv *env, jclass cls, jint fd)
{
	return (jboolean) isatty(fd);
}

JNIEXPORT void JNICALL Java_belretix_client_OdxCLJNative_clearScreen(JNIEnv *env, jclass cls)
{
	fputs("\033[H\033[2J", stdout);
	fflush(stdout);
}

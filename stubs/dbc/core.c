/*
 * STAND-IN for the vendor's native client library and its market-data servers (see dbcstub.h):
 * initialisation, connections, the portable events, the message queue the Java pump drains,
 * the market-data file and the LRT record builder.
 */
#define _GNU_SOURCE
#include "dbcstub.h"

#include <errno.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define WAIT_TIMEOUT 258
#define MAX_WAIT_MS 200
#define KEY_BUFFER 255

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t changed = PTHREAD_COND_INITIALIZER;

/* ------------------------------------------------------------------ data file */

static rec_t *records, *records_tail;
static int data_loaded;

static char *trim(char *s) {
    while (*s == ' ' || *s == '\t') s++;
    char *e = s + strlen(s);
    while (e > s && (e[-1] == ' ' || e[-1] == '\t' || e[-1] == '\r' || e[-1] == '\n')) *--e = 0;
    return s;
}

int split(char *s, char sep, char **out, int max) {
    int n = 0;
    while (n < max) {
        out[n++] = s;
        char *p = strchr(s, sep);
        if (!p) break;
        *p = 0;
        s = p + 1;
    }
    return n;
}

static void load_data(void) {
    if (data_loaded) return;
    data_loaded = 1;
    const char *path = getenv("DBCAPI_STUB_DATA");
    FILE *f = path ? fopen(path, "r") : NULL;
    if (!f) return;
    char line[8192];
    while (fgets(line, sizeof line, f)) {
        char *s = trim(line);
        if (!*s || *s == '#') continue;
        char *parts[256];
        int n = split(strdup(s), '|', parts, 256);
        if (n < 2) continue;
        rec_t *r = calloc(1, sizeof *r);
        r->kind = trim(parts[0]);
        r->key = trim(parts[1]);
        r->n = n - 2;
        r->names = calloc(n, sizeof(char *));
        r->values = calloc(n, sizeof(char *));
        for (int i = 2; i < n; i++) {
            char *eq = strchr(parts[i], '=');
            if (eq) *eq = 0;
            r->names[i - 2] = trim(parts[i]);
            r->values[i - 2] = eq ? trim(eq + 1) : "";
        }
        if (records_tail) records_tail->next = r; else records = r;
        records_tail = r;
    }
    fclose(f);
}

const rec_t *data_next(const rec_t *r, const char *kind) {
    load_data();
    for (r = r ? r->next : records; r; r = r->next)
        if (!strcmp(r->kind, kind)) return r;
    return NULL;
}

const rec_t *data_find(const char *kind, const char *key) {
    for (const rec_t *r = data_next(NULL, kind); r; r = data_next(r, kind))
        if (!key || !strcmp(r->key, key)) return r;
    return NULL;
}

const char *rec_get(const rec_t *r, const char *name) {
    for (int i = 0; r && i < r->n; i++)
        if (!strcmp(r->names[i], name)) return r->values[i];
    return NULL;
}

double rec_double(const rec_t *r, const char *name, double dflt) {
    const char *v = rec_get(r, name);
    return v && *v ? atof(v) : dflt;
}

long long rec_long(const rec_t *r, const char *name, long long dflt) {
    const char *v = rec_get(r, name);
    return v && *v ? atoll(v) : dflt;
}

long long parse_time(const char *s) {
    struct tm tm;
    memset(&tm, 0, sizeof tm);
    if (!s) return 0;
    if (strchr(s, '-')) {
        if (!strptime(s, "%Y-%m-%d %H:%M:%S", &tm) && !strptime(s, "%Y-%m-%d", &tm)) return 0;
        return (long long)timegm(&tm);
    }
    return atoll(s);
}

/* ------------------------------------------------------------------ byte buffers and LRT */

void buf_put(buf_t *b, const void *data, int len) {
    if (b->len + len > b->cap) {
        b->cap = (b->len + len) * 2 + 64;
        b->p = realloc(b->p, b->cap);
    }
    if (data) memcpy(b->p + b->len, data, len); else memset(b->p + b->len, 0, len);
    b->len += len;
}

void buf_zero(buf_t *b, int len) { buf_put(b, NULL, len); }

void buf_free(buf_t *b) { free(b->p); b->p = NULL; b->len = b->cap = 0; }

void lrt_raw(buf_t *b, int type, int format, const void *data, int len) {
    uint16_t t = (uint16_t)type, f = (uint16_t)format;
    uint32_t l = 8 + len;
    buf_put(b, &t, 2);
    buf_put(b, &f, 2);
    buf_put(b, &l, 4);
    buf_put(b, data, len);
}

void lrt_byte(buf_t *b, int type, unsigned char v) { lrt_raw(b, type, 1, &v, 1); }
void lrt_str(buf_t *b, int type, const char *s) { lrt_raw(b, type, 2, s, (int)strlen(s) + 1); }
void lrt_i16(buf_t *b, int type, int16_t v) { lrt_raw(b, type, 4, &v, 2); }
void lrt_i32(buf_t *b, int type, int32_t v) { lrt_raw(b, type, 6, &v, 4); }
void lrt_double(buf_t *b, int type, double v) { lrt_raw(b, type, 7, &v, 8); }
void lrt_time(buf_t *b, int type, int32_t seconds) { lrt_raw(b, type, 9, &seconds, 4); }
void lrt_i64(buf_t *b, int type, int64_t v) { lrt_raw(b, type, 13, &v, 8); }

void lrt_strarray(buf_t *b, int type, const char **items, int n) {
    buf_t body = {0};
    uint16_t unused = 0;
    int16_t count = (int16_t)n;
    buf_put(&body, &unused, 2);
    buf_put(&body, &count, 2);
    for (int i = 0; i < n; i++) {
        uint16_t len = (uint16_t)(4 + strlen(items[i])), pad = 0;
        buf_put(&body, &len, 2);
        buf_put(&body, &pad, 2);
        buf_put(&body, items[i], (int)strlen(items[i]));
    }
    lrt_raw(b, type, 3, body.p, body.len);
    buf_free(&body);
}

void lrt_cid(buf_t *b, int type, double value, double size, int32_t exch_time, uint32_t seq, const char *exch) {
    unsigned char d[36];
    memset(d, 0, sizeof d);
    memcpy(d, &value, 8);
    memcpy(d + 8, &size, 8);
    memcpy(d + 16, &exch_time, 4);
    memcpy(d + 20, &seq, 4);
    if (exch) strncpy((char *)d + 32, exch, 4);
    lrt_raw(b, type, 68, d, 36);
}

void lrt_end(buf_t *b) { lrt_raw(b, 0, 0, NULL, 0); }

/* ------------------------------------------------------------------ portable events */

typedef struct event { int signaled; } event_t;

typedef struct msg {
    long long ready_ms;
    int type, status, len;
    char key[KEY_BUFFER];
    char *tag;
    unsigned char *data;
    struct msg *next;
} msg_t;

struct conn {
    int kind;
    event_t *event;
    char host[64], user[64], connected_at_text[32];
    int32_t connected_at;
    msg_t *queue;
    struct conn *next;
};

static conn_t *conns;

static long long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_REALTIME, &ts);
    return (long long)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

void *GetCreatePortableEvent(void *portLib, int manualReset, int initialState, const char *name) {
    (void)portLib; (void)manualReset; (void)name;
    event_t *e = calloc(1, sizeof *e);
    e->signaled = initialState;
    return e;
}

/* The earliest time a message of a connection on this event is due, or -1. */
static long long next_due(event_t *e) {
    long long due = -1;
    for (conn_t *c = conns; c; c = c->next)
        if (c->event == e && c->queue && (due < 0 || c->queue->ready_ms < due)) due = c->queue->ready_ms;
    return due;
}

int GetWaitForPortableEvent(void *event, int waitMillis) {
    event_t *e = event;
    if (!e) return -1;
    if (waitMillis < 0 || waitMillis > MAX_WAIT_MS) waitMillis = MAX_WAIT_MS;
    long long deadline = now_ms() + waitMillis;
    pthread_mutex_lock(&lock);
    for (;;) {
        long long now = now_ms(), due = next_due(e);
        if (e->signaled || (due >= 0 && due <= now)) {
            e->signaled = 0;
            pthread_mutex_unlock(&lock);
            return 0;
        }
        if (now >= deadline) break;
        long long until = due >= 0 && due < deadline ? due : deadline;
        struct timespec ts = { until / 1000, (until % 1000) * 1000000 };
        pthread_cond_timedwait(&changed, &lock, &ts);
    }
    pthread_mutex_unlock(&lock);
    return WAIT_TIMEOUT;
}

int GetResetPortableEvent(void *event) {
    event_t *e = event;
    if (!e) return 0;
    pthread_mutex_lock(&lock);
    e->signaled = 0;
    pthread_mutex_unlock(&lock);
    return 1;
}

/* ------------------------------------------------------------------ connections */

conn_t *conn_get(void *handle) {
    pthread_mutex_lock(&lock);
    conn_t *c = conns;
    while (c && c != handle) c = c->next;
    pthread_mutex_unlock(&lock);
    return c;
}

int conn_kind(conn_t *c) { return c->kind; }

void conn_push(conn_t *c, int delay_ms, int type, int status, const char *key,
               const void *data, int len, const char *tag) {
    msg_t *m = calloc(1, sizeof *m);
    m->ready_ms = now_ms() + delay_ms;
    m->type = type;
    m->status = status;
    if (key) strncpy(m->key, key, KEY_BUFFER - 1);
    m->tag = tag ? strdup(tag) : NULL;
    m->len = len;
    m->data = malloc(len > 0 ? len : 1);
    if (len > 0) memcpy(m->data, data, len);
    pthread_mutex_lock(&lock);
    conn_t *live = conns;
    while (live && live != c) live = live->next;
    if (live) {
        msg_t **p = &c->queue;
        while (*p && (*p)->ready_ms <= m->ready_ms) p = &(*p)->next;
        m->next = *p;
        *p = m;
        pthread_cond_broadcast(&changed);
        m = NULL;
    }
    pthread_mutex_unlock(&lock);
    if (m) { free(m->tag); free(m->data); free(m); }
}

static void free_msg(msg_t *m) { free(m->tag); free(m->data); free(m); }

void conn_drop(conn_t *c, const char *tag) {
    pthread_mutex_lock(&lock);
    for (msg_t **p = &c->queue; *p;) {
        msg_t *m = *p;
        if (m->tag && tag && !strcmp(m->tag, tag)) { *p = m->next; free_msg(m); }
        else p = &m->next;
    }
    pthread_mutex_unlock(&lock);
}

/* The server lives on this machine: any other host name refuses the connection. */
static int is_this_machine(const char *host) {
    char name[256] = "";
    gethostname(name, sizeof name - 1);
    return host && (!strcmp(host, "localhost") || !strncmp(host, "127.", 4) || !strcmp(host, name));
}

int DbcSetConnectionTimeout(int millis) { return millis >= 0 ? 0 : -111; }

int DbcInitializeProxySettings(const char *host, int16_t port, int type, const char *user, const char *pass) {
    (void)port; (void)type; (void)user; (void)pass;
    return host ? 0 : -111;
}

int DbcOpenConnection(const char *machine, const char *service, const char *password, int kind,
                      void **handle, void *listener, void *pUser, int setId, int seq) {
    (void)pUser; (void)setId; (void)seq;
    if (!handle || !listener || !machine || !service || !password) return -111;
    if (!is_this_machine(machine)) return -113;
    load_data();
    conn_t *c = calloc(1, sizeof *c);
    c->kind = kind;
    c->event = listener;
    strncpy(c->host, machine, sizeof c->host - 1);
    strncpy(c->user, service, sizeof c->user - 1);
    c->connected_at = (int32_t)time(NULL);
    pthread_mutex_lock(&lock);
    c->next = conns;
    conns = c;
    pthread_mutex_unlock(&lock);
    *handle = c;
    /* The login: a user listed in the data file must give its password; with no users listed,
     * any user is let in. */
    const rec_t *user = data_find("user", service);
    int status = 0;
    if (data_find("user", NULL) && (!user || strcmp(rec_get(user, "password") ? rec_get(user, "password") : "", password)))
        status = -7;
    conn_push(c, STUB_REPLY_MS, 0, status, "", c->host, (int)strlen(c->host) + 1, NULL);
    return 0;
}

int DbcCloseConnection(void *handle) {
    pthread_mutex_lock(&lock);
    conn_t **p = &conns;
    while (*p && *p != handle) p = &(*p)->next;
    conn_t *c = *p;
    if (c) *p = c->next;
    pthread_mutex_unlock(&lock);
    if (!c) return -105;
    while (c->queue) { msg_t *m = c->queue; c->queue = m->next; free_msg(m); }
    free(c);
    return 0;
}

typedef struct {
    char szServerVersion[64];
    int32_t tConnect, lBytesReceived, lSequenceErrors, lOutOfSyncs, lRecords, lGoodResponse,
        lBadResponse, lHeadlineResponse, iReceptionState, iPasswordState, iConnectionState;
} conn_status_t;

int DbcGetStatus(void *handle, conn_status_t *status) {
    conn_t *c = conn_get(handle);
    if (!c || !status) return -105;
    memset(status, 0, sizeof *status);
    snprintf(status->szServerVersion, sizeof status->szServerVersion, "stand-in server %d", c->kind);
    status->tConnect = c->connected_at;
    status->iConnectionState = 3;
    return 0;
}

int DbcGetMessageMx(void *handle, int *type, int *flags, char *key, int *keyLen, char *data,
                    int *dataLen, int encrypted) {
    (void)encrypted;
    pthread_mutex_lock(&lock);
    conn_t *c = conns;
    while (c && c != handle) c = c->next;
    if (!c) { pthread_mutex_unlock(&lock); return -105; }
    msg_t *m = c->queue;
    if (!m || m->ready_ms > now_ms()) { pthread_mutex_unlock(&lock); return -109; }
    if (m->len > *dataLen) {
        *dataLen = m->len;
        pthread_mutex_unlock(&lock);
        return -4;
    }
    c->queue = m->next;
    pthread_mutex_unlock(&lock);
    *type = m->type;
    *flags = m->status;
    memset(key, 0, KEY_BUFFER);
    memcpy(key, m->key, strlen(m->key));
    *keyLen = (int)strlen(m->key);
    memcpy(data, m->data, m->len);
    *dataLen = m->len;
    free_msg(m);
    return 0;
}

/* ------------------------------------------------------------------ initialisation and helpers */

typedef void (*log_listener_t)(const char *);

void DbcSetLogListener(log_listener_t listener, int level) { (void)listener; (void)level; }

#pragma pack(push, 1)
typedef struct { char szProgramName[13]; char pad; int16_t wBuildNumber; uint8_t month, day; int16_t year; char szMisc[5]; } app_ver_t;
typedef struct { char szDescription[128]; int16_t wBuildNumber; char cBuildType; char pad; int16_t wApiSupport; } api_ver_t;
#pragma pack(pop)

int DbcInitializeEx(int16_t flags, app_ver_t *app, api_ver_t *api) {
    if (!app || !api || flags < 0) return -111;
    load_data();
    snprintf(api->szDescription, sizeof api->szDescription, "market-data stand-in for %.13s", app->szProgramName);
    api->wBuildNumber = flags > 195 ? flags : 195;
    api->cBuildType = 'S';
    return 0;
}

/* A symbol is international when its quote record in the data file says international=1. */
int DbcIsInternationalSymbol(const char *symbol) {
    if (!symbol || !*symbol) return 1;
    const rec_t *q = data_find("quote", symbol);
    return q && rec_long(q, "international", 0) == 1 ? 0 : 1;
}

/* A price sent as an integer and a base: the base is the number of decimal places. */
double DbcLongBaseToDouble(long value, int base) {
    return (double)value / pow(10.0, (double)(base & 0xff));
}

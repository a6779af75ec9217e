/*
 * STAND-IN for the vendor's native client library (libdbcapi64.so / libport64.so) and for the
 * market-data servers behind it, which can't be had here. Only the calls the Java code makes are
 * written. The "server" answers every request from a market-data text file named by the
 * environment variable DBCAPI_STUB_DATA (see market-data.txt beside this file for the format).
 *
 * This header is shared by core.c (initialisation, connections, portable events, the message
 * queue, the data file, LRT record building) and the modules that answer each kind of request.
 */
#ifndef DBCSTUB_H
#define DBCSTUB_H

#include <stdint.h>

/* ---- the data file: one record a line, "kind|key|name=value|name=value..." ---- */
typedef struct rec {
    char *kind, *key;
    int n;
    char **names, **values;
    struct rec *next;
} rec_t;

/* First record of a kind with a key (key NULL: any key), or NULL. */
const rec_t *data_find(const char *kind, const char *key);
/* The record of the same kind after r (r NULL: the first one), or NULL. */
const rec_t *data_next(const rec_t *r, const char *kind);
/* A field's value, or NULL. */
const char *rec_get(const rec_t *r, const char *name);
double rec_double(const rec_t *r, const char *name, double dflt);
long long rec_long(const rec_t *r, const char *name, long long dflt);

/* ---- connections and their message queues ---- */
typedef struct conn conn_t;
/* The connection behind a handle, or NULL when the handle is not an open connection. */
conn_t *conn_get(void *handle);
/* The server kind the connection was opened with (1 quote, 2 tick, 4 history, 8 analytics/content/news, 16 depth, 32 international tick). */
int conn_kind(conn_t *c);
/* Queues a message that the pump sees delay_ms from now (replies use STUB_REPLY_MS so that they
 * never arrive before the call that asked for them has returned). tag groups messages of one
 * subscription so that conn_drop can take back those not yet delivered. */
void conn_push(conn_t *c, int delay_ms, int type, int status, const char *key,
               const void *data, int len, const char *tag);
void conn_drop(conn_t *c, const char *tag);
#define STUB_REPLY_MS 20

/* ---- a growing byte buffer and LRT records (little-endian: u16 type, u16 format, u32 len) ---- */
typedef struct { unsigned char *p; int len, cap; } buf_t;
void buf_put(buf_t *b, const void *data, int len);
void buf_zero(buf_t *b, int len);
void buf_free(buf_t *b);
void lrt_raw(buf_t *b, int type, int format, const void *data, int len);
void lrt_byte(buf_t *b, int type, unsigned char v);
void lrt_str(buf_t *b, int type, const char *s);
void lrt_i16(buf_t *b, int type, int16_t v);
void lrt_i32(buf_t *b, int type, int32_t v);
void lrt_double(buf_t *b, int type, double v);
void lrt_i64(buf_t *b, int type, int64_t v);
void lrt_time(buf_t *b, int type, int32_t seconds);
void lrt_strarray(buf_t *b, int type, const char **items, int n);
/* CidFieldData (format 68): value, size, exchange time, sequence, line, series, flags, qualifiers, exchange */
void lrt_cid(buf_t *b, int type, double value, double size, int32_t exch_time, uint32_t seq, const char *exch);
void lrt_end(buf_t *b);

/* Splits s at sep into at most max pieces (s is changed); returns the count. */
int split(char *s, char sep, char **out, int max);
/* "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" (UTC) or plain epoch seconds to epoch seconds. */
long long parse_time(const char *s);

#endif

/*
 * STAND-IN for the news, analytics and content calls of the vendor's native client library and
 * for the news/analytics server behind them (server kind 8; see dbcstub.h). Written from the Java
 * callers (002 managers/dbc/DbcNewsManager, DbcAnalyticsManager, DbcContentManager; 001
 * DbcProxyManager): DbcRequestNews, DbcUnsubscribeNews, DbcGetStory, DbcRequestAnalytics and
 * DbcRequestContent. Every answer is built from the request and the `story`, `quote` and `content`
 * records of the market-data file (market-data.txt documents them).
 */
#define _GNU_SOURCE
#include "dbcstub.h"

#include <ctype.h>
#include <pthread.h>
#include <stddef.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

/* NewsRequestStructure (002 jna/structures), passed by pointer: 112 bytes, natural alignment. */
typedef struct {
    int32_t subscribe, allActions, headlineCount, sortOrder;
    const char *storyID;
    int32_t storyFormat;
    const char *services, *symbols, *categories, *search;
    int32_t searchFields, allWords, phrase, booleanQuery, matchWholeWord, matchCase;
    int64_t beginTime, endTime;
    int32_t headlineDays;
} news_req_t;
_Static_assert(sizeof(news_req_t) == 112, "NewsRequestStructure is 112 bytes");
_Static_assert(offsetof(news_req_t, services) == 32 && offsetof(news_req_t, searchFields) == 64
               && offsetof(news_req_t, beginTime) == 88 && offsetof(news_req_t, headlineDays) == 104,
               "NewsRequestStructure offsets");

#define MSG_NEWS 98
#define MSG_ANALYTICS 96
#define MSG_CONTENT 97
#define NEWS_SEARCH 0x10
#define NEWS_STORY 0x13
#define ERR_INVALID_PARAM (-111)
#define ERR_NO_CONNECTION (-105)
/* NEWS_SEARCH_FIELDS of NewsRequest */
#define SF_HEADLINE 1
#define SF_ALL 2
#define SF_STORYTEXT 4
#define SF_CATEGORIES 8
#define SF_SYMBOLS 16

static long long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_REALTIME, &ts);
    return (long long)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static const char *field(const rec_t *r, const char *name) {
    const char *v = rec_get(r, name);
    return v ? v : "";
}

/* True when the list `have` (items split by spaces or commas) holds any item of `want` (same form;
 * an empty `want` asks for nothing and matches everything). */
static int any_in_list(const char *want, const char *have) {
    if (!want || !*want) return 1;
    char *w = strdup(want), *save = NULL;
    int found = 0;
    for (char *t = strtok_r(w, ", ", &save); t && !found; t = strtok_r(NULL, ", ", &save)) {
        char *h = strdup(have), *save2 = NULL;
        for (char *u = strtok_r(h, ", ", &save2); u && !found; u = strtok_r(NULL, ", ", &save2))
            found = !strcasecmp(t, u);
        free(h);
    }
    free(w);
    return found;
}

/* Number of places where term occurs in text, as the request's case and whole-word flags say. */
static int hits(const char *text, const char *term, int match_case, int whole_word) {
    int n = 0, len = (int)strlen(term);
    if (!len) return 0;
    for (const char *p = text; (p = match_case ? strstr(p, term) : strcasestr(p, term)); p += len) {
        if (whole_word && ((p > text && isalnum((unsigned char)p[-1])) || isalnum((unsigned char)p[len])))
            continue;
        n++;
    }
    return n;
}

/* The search score of a story: the hits of the search terms in the fields the request names;
 * 0 when the search doesn't match (all words, or any word; the whole text as one phrase). */
static int search_score(const rec_t *s, const news_req_t *q) {
    if (!q->search || !*q->search) return 1;
    int f = q->searchFields ? q->searchFields : SF_HEADLINE;
    if (f & SF_ALL) f = SF_HEADLINE | SF_STORYTEXT | SF_CATEGORIES | SF_SYMBOLS;
    buf_t text = {0};
    const char *names[] = { "headline", "body", "categories", "symbols" };
    const int bits[] = { SF_HEADLINE, SF_STORYTEXT, SF_CATEGORIES, SF_SYMBOLS };
    for (int i = 0; i < 4; i++)
        if (f & bits[i]) { buf_put(&text, field(s, names[i]), (int)strlen(field(s, names[i]))); buf_put(&text, "\n", 1); }
    buf_put(&text, "", 1);
    char *terms = strdup(q->search), *save = NULL;
    int score = 0, missed = 0, any = 0, terms_seen = 0;
    for (char *t = q->phrase ? terms : strtok_r(terms, " ", &save); t && *t;
         t = q->phrase ? NULL : strtok_r(NULL, " ", &save)) {
        int h = hits((char *)text.p, t, q->matchCase, q->matchWholeWord);
        terms_seen++;
        score += h;
        any |= h > 0;
        missed |= h == 0;
    }
    free(terms);
    buf_free(&text);
    if (!terms_seen) return 1;
    return (q->allWords && missed) || !any ? 0 : score;
}

/* A story's time in epoch milliseconds: its `time` field, else (a story not yet published) now. */
static long long story_ms(const rec_t *s) {
    return rec_get(s, "time") ? parse_time(rec_get(s, "time")) * 1000 : now_ms();
}

/* The stories a subscription has queued: each is published at its push time `at` (epoch ms)
 * unless its subscription is taken back before then. */
typedef struct { const rec_t *s; conn_t *c; int64_t ta; long long at; } pub_t;
static pub_t *pubs;
static int npubs, pubs_cap;
static pthread_mutex_t pubs_lock = PTHREAD_MUTEX_INITIALIZER;

/* When a publish= story was published, or -1 while it is not yet. */
static long long published_at(const rec_t *s) {
    long long at = -1, now = now_ms();
    pthread_mutex_lock(&pubs_lock);
    for (int i = 0; i < npubs; i++)
        if (pubs[i].s == s && pubs[i].at <= now && (at < 0 || pubs[i].at < at)) at = pubs[i].at;
    pthread_mutex_unlock(&pubs_lock);
    return at;
}

/* Does the story pass the request's symbols, services, categories, search and time filters?
 * Returns its search score (> 0) or 0. */
static int story_matches(const rec_t *s, const news_req_t *q) {
    if (!any_in_list(q->symbols, field(s, "symbols")) || !any_in_list(q->services, field(s, "services"))
        || !any_in_list(q->categories, field(s, "categories")))
        return 0;
    long long t = story_ms(s);
    if ((q->beginTime > 0 && t < q->beginTime) || (q->endTime > 0 && t > q->endTime)) return 0;
    if (q->headlineDays > 0 && t < now_ms() - (long long)q->headlineDays * 86400000LL) return 0;
    return search_score(s, q);
}

/* LRT header of a news reply: type, item count, turnaround and the reply time. The Java parser
 * reads the items from the fifth record on. */
static void news_header(buf_t *b, int type, int count, long long ta) {
    lrt_i32(b, 94, type);
    lrt_i32(b, 43, count);
    lrt_i64(b, 141, ta);
    lrt_time(b, 1100, (int32_t)time(NULL));
}

static void put_list(buf_t *b, int type, const char *list) {
    char *s = strdup(list);
    for (char *p = s; *p; p++) if (*p == ',') *p = ' ';
    lrt_str(b, type, s);
    free(s);
}

/* One headline (or, with story_format > 0, the whole story), closed by its 1-based number. */
static void news_item(buf_t *b, const rec_t *s, long long ms, int number, int story_format) {
    char seq[16];
    snprintf(seq, sizeof seq, "%d", number);
    lrt_str(b, 11, s->key);
    lrt_str(b, 2, field(s, "headline"));
    lrt_i64(b, 1102, ms);
    put_list(b, 4, field(s, "symbols"));
    put_list(b, 1072, field(s, "services"));
    put_list(b, 5, field(s, "categories"));
    lrt_str(b, 96, seq);
    lrt_i16(b, 1101, (int16_t)rec_long(s, "action", 1));
    if (story_format > 0) {
        lrt_i16(b, 8, (int16_t)story_format);
        lrt_str(b, 84, field(s, "body"));
    }
    lrt_i16(b, 1070, (int16_t)number);
}

static void news_send(conn_t *c, int delay, buf_t *b, const char *key, const char *tag) {
    lrt_byte(b, 1071, 1);
    lrt_end(b);
    conn_push(c, delay, MSG_NEWS, 0, key, b->p, b->len, tag);
    buf_free(b);
}

typedef struct { const rec_t *s; long long ms; int score; } hit_t;
static int by_order(const void *a, const void *b, void *order) {
    const hit_t *x = a, *y = b;
    int sort_order = *(const int *)order;
    if (sort_order == 2 && x->score != y->score) return y->score - x->score;
    int older = x->ms < y->ms ? -1 : x->ms > y->ms;
    return sort_order == 1 ? older : -older;
}

/* A one-shot request answers at once with the published stories (those without `publish`) that
 * pass the filter, sorted (0 newest first, 1 oldest first, 2 best search score first) and cut to
 * headlineCount. A subscription queues each story marked publish=<ms> that passes the filter (and,
 * unless allActions, is a new story: action 1), to be pushed that long after the call. The
 * full-text (booleanQuery) flag is not used: the search terms are plain words or one phrase. */
int DbcRequestNews(void *handle, const news_req_t *q, int64_t ta) {
    conn_t *c = conn_get(handle);
    if (!c) return ERR_NO_CONNECTION;
    if (!q) return ERR_INVALID_PARAM;
    char tag[40];
    snprintf(tag, sizeof tag, "news:%lld", (long long)ta);
    if (q->subscribe) {
        int pushed = 0;
        for (const rec_t *s = data_next(NULL, "story"); s; s = data_next(s, "story")) {
            if (!rec_get(s, "publish") || !story_matches(s, q) || (!q->allActions && rec_long(s, "action", 1) != 1))
                continue;
            int delay = (int)rec_long(s, "publish", 0);
            long long at = now_ms() + delay;
            pthread_mutex_lock(&pubs_lock);
            if (npubs == pubs_cap) pubs = realloc(pubs, (pubs_cap = pubs_cap ? 2 * pubs_cap : 16) * sizeof *pubs);
            pubs[npubs++] = (pub_t){ s, c, ta, at };
            pthread_mutex_unlock(&pubs_lock);
            buf_t b = {0};
            news_header(&b, NEWS_SEARCH, 1, ta);
            news_item(&b, s, rec_get(s, "time") ? story_ms(s) : at, ++pushed, 0);
            news_send(c, delay > STUB_REPLY_MS ? delay : STUB_REPLY_MS, &b, s->key, tag);
        }
        return 0;
    }
    int n = 0, cap = 16;
    hit_t *found = malloc(cap * sizeof *found);
    for (const rec_t *s = data_next(NULL, "story"); s; s = data_next(s, "story")) {
        int score = rec_get(s, "publish") ? 0 : story_matches(s, q);
        if (!score) continue;
        if (n == cap) found = realloc(found, (cap *= 2) * sizeof *found);
        found[n++] = (hit_t){ s, story_ms(s), score };
    }
    qsort_r(found, n, sizeof *found, by_order, (void *)&q->sortOrder);
    if (q->headlineCount > 0 && n > q->headlineCount) n = q->headlineCount;
    buf_t b = {0};
    news_header(&b, NEWS_SEARCH, n, ta);
    for (int i = 0; i < n; i++) news_item(&b, found[i].s, found[i].ms, i + 1, 0);
    free(found);
    news_send(c, STUB_REPLY_MS, &b, "", tag);
    return 0;
}

/* Takes back the headlines of the subscription not yet pushed: those stories stay unpublished. */
int DbcUnsubscribeNews(void *handle, int64_t ta) {
    conn_t *c = conn_get(handle);
    if (!c) return ERR_NO_CONNECTION;
    long long now = now_ms();
    pthread_mutex_lock(&pubs_lock);
    for (int i = 0; i < npubs; i++)
        if (pubs[i].c == c && pubs[i].ta == ta && pubs[i].at > now) pubs[i--] = pubs[--npubs];
    pthread_mutex_unlock(&pubs_lock);
    char tag[40];
    snprintf(tag, sizeof tag, "news:%lld", (long long)ta);
    conn_drop(c, tag);
    return 0;
}

/* The story of the id, body included; an unknown id, or a publish= story not yet published, gets a
 * reply with no items. */
int DbcGetStory(void *handle, const news_req_t *q, int64_t ta) {
    conn_t *c = conn_get(handle);
    if (!c) return ERR_NO_CONNECTION;
    if (!q || !q->storyID) return ERR_INVALID_PARAM;
    const rec_t *s = data_find("story", q->storyID);
    long long at = s && rec_get(s, "publish") ? published_at(s) : 0;
    if (at < 0) s = NULL;
    buf_t b = {0};
    news_header(&b, NEWS_STORY, s ? 1 : 0, ta);
    if (s) news_item(&b, s, rec_get(s, "time") || !at ? story_ms(s) : at, 1, q->storyFormat);
    news_send(c, STUB_REPLY_MS, &b, q->storyID, NULL);
    return 0;
}

/* ------------------------------------------------------------------ analytics and content (JSON) */

static void json_str(buf_t *b, const char *s) {
    buf_put(b, "\"", 1);
    for (; *s; s++) {
        char esc[8];
        if (*s == '"' || *s == '\\') { esc[0] = '\\'; esc[1] = *s; buf_put(b, esc, 2); }
        else if ((unsigned char)*s < 0x20) { snprintf(esc, sizeof esc, "\\u%04x", *s); buf_put(b, esc, 6); }
        else buf_put(b, s, 1);
    }
    buf_put(b, "\"", 1);
}

/* A value as a JSON number when it is one, else as a string. */
static void json_value(buf_t *b, const char *v) {
    char *end;
    strtod(v, &end);
    if (*v && !*end && !isspace((unsigned char)*v)) buf_put(b, v, (int)strlen(v));
    else json_str(b, v);
}

static void json_num(buf_t *b, double v) {
    char s[32];
    snprintf(s, sizeof s, "%.10g", v);
    buf_put(b, s, (int)strlen(s));
}

/* The value of name in a query "name=value&name=value" (copied into out), or NULL. */
static const char *query_get(const char *query, const char *name, char *out, int size) {
    int len = (int)strlen(name);
    for (const char *p = query; p && *p; p = strchr(p, '&') ? strchr(p, '&') + 1 : NULL) {
        while (*p == ' ') p++;
        if (!strncmp(p, name, len) && p[len] == '=') {
            const char *v = p + len + 1, *e = strchr(v, '&');
            int n = e ? (int)(e - v) : (int)strlen(v);
            if (n >= size) n = size - 1;
            memcpy(out, v, n);
            out[n] = 0;
            return out;
        }
    }
    return NULL;
}

/* Values worked out from a quote record: change and percent change against the previous close,
 * the bid/ask spread and midpoint, the day's range. */
static int derived(const rec_t *q, const char *name, double *v) {
    double last = rec_double(q, "last", 0), prev = rec_double(q, "prev", 0);
    double bid = rec_double(q, "bid", 0), ask = rec_double(q, "ask", 0);
    if (!strcmp(name, "change")) { if (!rec_get(q, "prev")) return 0; *v = last - prev; }
    else if (!strcmp(name, "changePercent")) { if (prev == 0) return 0; *v = (last - prev) / prev * 100; }
    else if (!strcmp(name, "spread")) *v = ask - bid;
    else if (!strcmp(name, "mid")) *v = (ask + bid) / 2;
    else if (!strcmp(name, "range")) *v = rec_double(q, "high", 0) - rec_double(q, "low", 0);
    else return 0;
    return 1;
}

/* Analytics query "symbols=A,B[&fields=f1,f2]": for each symbol its quote record's fields (all of
 * them when none are named) and the derived values named; an unknown symbol or field is null. */
int DbcRequestAnalytics(void *handle, int format, const char *query, int64_t ta) {
    conn_t *c = conn_get(handle);
    if (!c) return ERR_NO_CONNECTION;
    char symbols[1024], fields[1024];
    if (format != 1 || !query || !query_get(query, "symbols", symbols, sizeof symbols)) return ERR_INVALID_PARAM;
    int has_fields = query_get(query, "fields", fields, sizeof fields) != NULL;
    buf_t b = {0};
    int32_t fmt = format;
    buf_put(&b, &fmt, 4);
    buf_put(&b, &ta, 8);
    buf_put(&b, "{", 1);
    char *save = NULL;
    int first = 1;
    for (char *sym = strtok_r(symbols, ",", &save); sym; sym = strtok_r(NULL, ",", &save)) {
        const rec_t *q = data_find("quote", sym);
        if (!first) buf_put(&b, ",", 1);
        first = 0;
        json_str(&b, sym);
        buf_put(&b, ":", 1);
        if (!q) { buf_put(&b, "null", 4); continue; }
        buf_put(&b, "{", 1);
        if (!has_fields) {
            for (int i = 0; i < q->n; i++) {
                if (i) buf_put(&b, ",", 1);
                json_str(&b, q->names[i]);
                buf_put(&b, ":", 1);
                json_value(&b, q->values[i]);
            }
        } else {
            char *list = strdup(fields), *save2 = NULL;
            int n = 0;
            for (char *f = strtok_r(list, ",", &save2); f; f = strtok_r(NULL, ",", &save2)) {
                double v;
                if (n++) buf_put(&b, ",", 1);
                json_str(&b, f);
                buf_put(&b, ":", 1);
                if (rec_get(q, f)) json_value(&b, rec_get(q, f));
                else if (derived(q, f, &v)) json_num(&b, v);
                else buf_put(&b, "null", 4);
            }
            free(list);
        }
        buf_put(&b, "}", 1);
    }
    buf_put(&b, "}", 2); /* with its NUL */
    conn_push(c, STUB_REPLY_MS, MSG_ANALYTICS, 0, "", b.p, b.len, NULL);
    buf_free(&b);
    return 0;
}

/* Content query "name=value[&name=value...]" (a value may list several, split by commas): the
 * `content` records whose fields (or, for "id", key) hold one of the values of every name, as a
 * JSON array of objects. No match gives empty content. */
int DbcRequestContent(void *handle, int format, const char *query, int64_t ta) {
    conn_t *c = conn_get(handle);
    if (!c) return ERR_NO_CONNECTION;
    if (format != 1 || !query || !strchr(query, '=')) return ERR_INVALID_PARAM;
    buf_t json = {0};
    int n = 0;
    for (const rec_t *r = data_next(NULL, "content"); r; r = data_next(r, "content")) {
        char *terms = strdup(query), *save = NULL;
        int ok = 1;
        for (char *t = strtok_r(terms, "&", &save); t && ok; t = strtok_r(NULL, "&", &save)) {
            char *eq = strchr(t, '=');
            if (!eq) continue;
            *eq = 0;
            while (*t == ' ') t++;
            ok = any_in_list(eq + 1, strcmp(t, "id") ? field(r, t) : r->key);
        }
        free(terms);
        if (!ok) continue;
        buf_put(&json, n++ ? ",{" : "[{", 2);
        json_str(&json, "id");
        buf_put(&json, ":", 1);
        json_str(&json, r->key);
        for (int i = 0; i < r->n; i++) {
            buf_put(&json, ",", 1);
            json_str(&json, r->names[i]);
            buf_put(&json, ":", 1);
            json_value(&json, r->values[i]);
        }
        buf_put(&json, "}", 1);
    }
    if (n) buf_put(&json, "]", 1);
    buf_t b = {0};
    lrt_i64(&b, 141, ta);
    lrt_raw(&b, 1103, 71, json.p, json.len);
    lrt_end(&b);
    conn_push(c, STUB_REPLY_MS, MSG_CONTENT, 0, "", b.p, b.len, NULL);
    buf_free(&b);
    buf_free(&json);
    return 0;
}

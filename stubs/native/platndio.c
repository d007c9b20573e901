/*
 * Stand-in for the NDIO daemon and its I/O processors: the platndio native library that
 * BNdioPlatformServiceQnx calls. There is no device here. initialize0 reads the processors from
 * the device file named by the environment variable NDIO_SIM (its format is in README.md), and
 * later writes change that state; shutdown0 forgets it.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define FN(type, name) \
  JNIEXPORT type JNICALL Java_com_tridium_platNdio_BNdioPlatformServiceQnx_##name
#define IN(v, n) ((v) >= 0 && (v) < (n))

#define PROCESSORS 8
#define ANSWERS_FAILING 1  /* readIoType and readIoConfigState answer a failing processor */
#define NO_MARK 2          /* the ticks reads are not counted as calls on the processor */

typedef struct
{
  int present, failing;
  int type, state, config, intf, build, errors;
  int uitype[8];
  int in[4][16], out[4][16];
  jlong count[8], lastCount[8];
  int scale[4][8][16], offset[4][8][16];
  jlong firstTicks, successTicks;
} Processor;

static int running;
static jlong initTicks, heartbeatTicks, keepAliveInterval;
static Processor procs[PROCESSORS];

static jlong ticks(void)
{
  struct timespec ts;
  clock_gettime(CLOCK_MONOTONIC, &ts);
  return (jlong)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

/* Throws NdioPlatformServiceException; returns NULL for the caller to return. */
static Processor *error(JNIEnv *env, const char *format, int n)
{
  char msg[100];
  jclass cls = (*env)->FindClass(env, "com/tridium/platNdio/NdioPlatformServiceException");
  snprintf(msg, sizeof msg, format, n);
  if (cls != NULL)
    (*env)->ThrowNew(env, cls, msg);
  return NULL;
}

static int daemon(JNIEnv *env)
{
  if (!running)
    error(env, "ndio daemon is not running", 0);
  return running;
}

/*
 * The processor at address a for a call on it, with its indices in range (pointOk), or NULL with
 * the exception thrown. A successful call sets the processor's first and success ticks.
 */
static Processor *proc(JNIEnv *env, jint a, int flags, int pointOk)
{
  Processor *p;
  if (!daemon(env))
    return NULL;
  if (!IN(a, PROCESSORS))
    return error(env, "address %d is outside 0-7", a);
  p = &procs[a];
  if (!p->present)
    return error(env, "no processor at address %d", a);
  if (p->failing && !(flags & ANSWERS_FAILING))
    return error(env, "processor %d is failing", a);
  if (!pointOk)
    return error(env, "group, range or index outside the table of processor %d", a);
  if (!(flags & NO_MARK))
  {
    p->successTicks = ticks();
    if (p->firstTicks == 0)
      p->firstTicks = p->successTicks;
  }
  return p;
}

/* One line of the device file; a line it can't read is skipped. */
static void parse(const char *line)
{
  int a, n, k;
  long long x[4];
  char key[16];
  Processor *p;

  if (sscanf(line, "%d %15s%n", &a, key, &n) != 2 || !IN(a, PROCESSORS))
    return;
  p = &procs[a];
  k = sscanf(line + n, "%lld %lld %lld %lld", &x[0], &x[1], &x[2], &x[3]);
  if (!strcmp(key, "type") && k >= 1)
    p->type = (int)x[0];
  else if (!strcmp(key, "state") && k >= 1)
    p->state = (int)x[0];
  else if (!strcmp(key, "config") && k >= 1)
    p->config = (int)x[0];
  else if (!strcmp(key, "errors") && k >= 1)
    p->errors = (int)x[0];
  else if (!strcmp(key, "firmware") && k >= 2)
  {
    p->intf = (int)x[0];
    p->build = (int)x[1];
  }
  else if (!strcmp(key, "uitype") && k >= 2 && IN(x[0], 8))
    p->uitype[x[0]] = (int)x[1];
  else if (!strcmp(key, "count") && k >= 2 && IN(x[0], 8))
    p->count[x[0]] = x[1];
  else if (!strcmp(key, "in") && k >= 3 && IN(x[0], 4) && IN(x[1], 16))
    p->in[x[0]][x[1]] = (int)x[2];
  else if (!strcmp(key, "out") && k >= 3 && IN(x[0], 4) && IN(x[1], 16))
    p->out[x[0]][x[1]] = (int)x[2];
  else if (!strcmp(key, "scale") && k >= 4 && IN(x[0], 4) && IN(x[1], 8) && IN(x[2], 16))
    p->scale[x[0]][x[1]][x[2]] = (int)x[3];
  else if (!strcmp(key, "offset") && k >= 4 && IN(x[0], 4) && IN(x[1], 8) && IN(x[2], 16))
    p->offset[x[0]][x[1]][x[2]] = (int)x[3];
  else if (!strcmp(key, "fail"))
    p->failing = 1;
  else
    return;
  p->present = 1;
}

////////////////////////////////////////////////////////////////
//  Daemon
////////////////////////////////////////////////////////////////
FN(void, initialize0)(JNIEnv *env, jobject self)
{
  const char *path = getenv("NDIO_SIM");
  FILE *f = path != NULL ? fopen(path, "r") : NULL;
  char line[256];
  int a, r, i;

  memset(procs, 0, sizeof procs);
  // factory calibration
  for (a=0; a<PROCESSORS; a++)
    for (r=0; r<8; r++)
      for (i=0; i<16; i++)
      {
        procs[a].scale[0][r][i] = 50;
        procs[a].scale[2][r][i] = 100;
        procs[a].offset[0][r][i] = procs[a].offset[2][r][i] = 440;
      }
  keepAliveInterval = 0;
  initTicks = heartbeatTicks = ticks();
  running = f != NULL;
  if (f == NULL)
    return;
  while (fgets(line, sizeof line, f) != NULL)
    parse(line);
  fclose(f);
}

FN(void, shutdown0)(JNIEnv *env, jobject self)
{
  running = 0;
  memset(procs, 0, sizeof procs);
}

FN(jboolean, isDaemonOk0)(JNIEnv *env, jobject self)
{
  // the watchdog: no keep-alive within the interval
  if (keepAliveInterval > 0 && ticks() - heartbeatTicks > keepAliveInterval)
    return JNI_FALSE;
  return running ? JNI_TRUE : JNI_FALSE;
}

FN(jlong, getInitTicks0)(JNIEnv *env, jobject self)
{
  return daemon(env) ? initTicks : 0;
}

FN(jlong, getHeartbeatTicks0)(JNIEnv *env, jobject self)
{
  return daemon(env) ? heartbeatTicks : 0;
}

FN(void, setKeepAliveInterval0)(JNIEnv *env, jobject self, jlong interval)
{
  if (daemon(env))
    keepAliveInterval = interval;
}

FN(void, keepAlive0)(JNIEnv *env, jobject self)
{
  if (daemon(env))
    heartbeatTicks = ticks();
}

////////////////////////////////////////////////////////////////
//  Processors
////////////////////////////////////////////////////////////////
FN(jboolean, isProcessorOk0)(JNIEnv *env, jobject self, jint a)
{
  return running && IN(a, PROCESSORS) && procs[a].present && !procs[a].failing;
}

FN(jint, readIoType0)(JNIEnv *env, jobject self, jint a)
{
  Processor *p = proc(env, a, ANSWERS_FAILING, 1);
  return p != NULL ? p->type : 0;
}

FN(jint, readIoConfigState0)(JNIEnv *env, jobject self, jint a)
{
  Processor *p = proc(env, a, ANSWERS_FAILING, 1);
  return p != NULL ? p->state : 0;
}

FN(jint, readUIType0)(JNIEnv *env, jobject self, jint a, jint i)
{
  Processor *p = proc(env, a, 0, IN(i, 8));
  return p != NULL ? p->uitype[i] : 0;
}

FN(void, writeUIType0)(JNIEnv *env, jobject self, jint a, jint i, jint type)
{
  Processor *p = proc(env, a, 0, IN(i, 8));
  if (p != NULL)
    p->uitype[i] = type;
}

FN(jint, readValue0)(JNIEnv *env, jobject self, jint a, jint g, jint i)
{
  Processor *p = proc(env, a, 0, IN(g, 4) && IN(i, 16));
  return p != NULL ? p->in[g][i] : 0;
}

FN(jint, readOutValue0)(JNIEnv *env, jobject self, jint a, jint g, jint i)
{
  Processor *p = proc(env, a, 0, IN(g, 4) && IN(i, 16));
  return p != NULL ? p->out[g][i] : 0;
}

FN(void, writeValue0)(JNIEnv *env, jobject self, jint a, jint g, jint i, jint value)
{
  Processor *p = proc(env, a, 0, IN(g, 4) && IN(i, 16));
  if (p != NULL)
    p->out[g][i] = value;
}

FN(jint, readScale0)(JNIEnv *env, jobject self, jint a, jint g, jint r, jint i)
{
  Processor *p = proc(env, a, 0, IN(g, 4) && IN(r, 8) && IN(i, 16));
  return p != NULL ? p->scale[g][r][i] : 0;
}

FN(jint, readOffset0)(JNIEnv *env, jobject self, jint a, jint g, jint r, jint i)
{
  Processor *p = proc(env, a, 0, IN(g, 4) && IN(r, 8) && IN(i, 16));
  return p != NULL ? p->offset[g][r][i] : 0;
}

FN(jlong, readUICount0)(JNIEnv *env, jobject self, jint a, jint i)
{
  Processor *p = proc(env, a, 0, IN(i, 8));
  return p != NULL ? p->count[i] : 0;
}

// the count less the count at the previous delta read of that input
FN(jlong, readUICountDelta0)(JNIEnv *env, jobject self, jint a, jint i)
{
  Processor *p = proc(env, a, 0, IN(i, 8));
  jlong delta;
  if (p == NULL)
    return 0;
  delta = p->count[i] - p->lastCount[i];
  p->lastCount[i] = p->count[i];
  return delta;
}

FN(jint, getErrorFlags0)(JNIEnv *env, jobject self, jint a)
{
  Processor *p = proc(env, a, 0, 1);
  return p != NULL ? p->errors : 0;
}

FN(jint, readConfigCode0)(JNIEnv *env, jobject self, jint a)
{
  Processor *p = proc(env, a, 0, 1);
  return p != NULL ? p->config : 0;
}

FN(void, writeConfigCode0)(JNIEnv *env, jobject self, jint a, jint code)
{
  Processor *p = proc(env, a, 0, 1);
  if (p != NULL)
    p->config = code;
}

FN(jint, getFirmwareIntfNum0)(JNIEnv *env, jobject self, jint a)
{
  Processor *p = proc(env, a, 0, 1);
  return p != NULL ? p->intf : 0;
}

FN(jint, getFirmwareBuildNum0)(JNIEnv *env, jobject self, jint a)
{
  Processor *p = proc(env, a, 0, 1);
  return p != NULL ? p->build : 0;
}

FN(jlong, getFirstReadTicks0)(JNIEnv *env, jobject self, jint a)
{
  Processor *p = proc(env, a, NO_MARK, 1);
  return p != NULL ? p->firstTicks : 0;
}

FN(jlong, getSuccessTicks0)(JNIEnv *env, jobject self, jint a)
{
  Processor *p = proc(env, a, NO_MARK, 1);
  return p != NULL ? p->successTicks : 0;
}

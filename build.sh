#!/usr/bin/env bash
# One command for the build: installs Debian's aapt and framework resources when missing, runs the
# AAR pre-step (tools/android-deps.py), then Maven.
#   bash build.sh          build and run the tests
#   bash build.sh start    build, then start the app under Robolectric with the stand-in servers
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null
fi
python3 tools/android-deps.py
if [ "${1:-test}" = start ]; then
  mvn -B -q test-compile
  mvn -B surefire:test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
else
  mvn -B test
fi

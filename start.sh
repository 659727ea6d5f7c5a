#!/usr/bin/env bash
# Builds the project and starts it under Robolectric.
#   bash start.sh [call ...]          the app: MainActivity, then the Unity calls given
#                                     ("Purchase <productId>", "Toast <text>", "Logout"),
#                                     or typed on standard input when none are given
#   bash start.sh --example [file]    the SDK example (file: announcements and ad for the server stand-in)
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test >&2
main=com.syverel.lonner.lonner.AppStart
if [ "$1" = "--example" ]; then main=com.syverel.manysdk.example.SdkExample; shift; fi
exec java -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:target/monitor/classes.jar:$(cat target/classpath.txt)" "$main" "$@"

#!/usr/bin/env bash
# Builds the app, then runs it on the stand-in phone (Robolectric, stubs/device) with the stand-in server.
set -e
cd "$(dirname "$0")/../.."
mvn -B -q -Dstyle.color=never test-compile dependency:build-classpath -Dmdep.outputFile=target/device.classpath -Dmdep.includeScope=test
# Robolectric's native graphics (real screenshots) exist for x86_64 Linux only; elsewhere views draw in legacy mode.
graphics=LEGACY
[ "$(uname -m)" = x86_64 ] && graphics=NATIVE
# Robolectric needs java.io opened on Java 17 (it closes file descriptors, as a PDF view does when it is left).
exec java --add-opens=java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Drobolectric.graphicsMode=$graphics -Dmaven.repo.local="$HOME/.m2/repository" \
    -cp "target/test-classes:target/classes:$(cat target/device.classpath)" com.galsalor.emergency.stub.device.Device

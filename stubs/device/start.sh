#!/usr/bin/env bash
# Builds the app, then runs it on the stand-in phone (Robolectric, stubs/device) with the stand-in server.
set -e
cd "$(dirname "$0")/../.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/device.classpath -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false -Dmaven.repo.local="$HOME/.m2/repository" \
    -cp "target/test-classes:target/classes:$(cat target/device.classpath)" com.galsalor.emergency.stub.device.Device

#!/usr/bin/env bash
# The phone: starts the app under Robolectric (stubs/phone/com/pelvino/phone/Telefone.kt) and reads
# commands on stdin, one a line (`help` lists them); answers on stdout, build output goes to stderr.
# Builds first when the sources are newer than the last build. Environment:
#   PELVINO_SERVIDOR  where the stand-in server listens and the app looks (default http://127.0.0.1:18777)
#   MAVEN_REPO        local Maven repository, where Robolectric also finds android-all (default ~/.m2/repository)
# java.io is opened to Robolectric, which closes a ParcelFileDescriptor (a provider's file) through FileDescriptor's fields.
set -euo pipefail
cd "$(dirname "$0")/../.."
export PELVINO_SERVIDOR=${PELVINO_SERVIDOR:-http://127.0.0.1:18777}
REPO=${MAVEN_REPO:-$HOME/.m2/repository}
MARK=target/test-classes/com/pelvino/phone/Telefone.class
if [ ! -f "$MARK" ] || [ -n "$(find src stubs pom.xml android-prep.sh -newer "$MARK" -type f -print -quit)" ]; then
  mvn -B -q -Dmaven.repo.local="$REPO" test-compile </dev/null >&2
fi
CP=target/phone-classpath.txt
if [ ! -s "$CP" ] || [ pom.xml -nt "$CP" ]; then
  mvn -B -q -Dmaven.repo.local="$REPO" dependency:build-classpath -Dmdep.outputFile="$CP" -DexcludeTypes=aar </dev/null >&2
fi
exec java --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Djava.awt.headless=true -Dmaven.repo.local="$REPO" \
  -cp "target/test-classes:target/classes:$(cat "$CP")" com.pelvino.phone.TelefoneKt

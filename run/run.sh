#!/bin/bash
# The run command: builds the app and runs it under Robolectric from its launcher activity.
#   bash run/run.sh [SCRIPT]    actions are read from SCRIPT, or from standard input
# See run/java/com/zalderia/health/run/AppRunner.java for the actions.
cd "$(dirname "$0")/.." || exit 1
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/run.classpath </dev/null >&2 || exit 1
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED -Djava.library.path=target/native \
    -Dhealth.server=http://127.0.0.1:$(python3 -c 'import socket; s = socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])') \
    -Drun.script="${1:+$(readlink -f "$1")}" \
    -cp target/test-classes:target/classes:$(cat target/run.classpath) \
    org.junit.runner.JUnitCore com.zalderia.health.run.AppRunner

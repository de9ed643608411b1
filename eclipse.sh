#!/usr/bin/env bash
# Builds the plug-in, lays out an Eclipse IDE home under target/eclipse and starts the workbench.
#   ./eclipse.sh start   the workbench with the plug-in, for use
#   ./eclipse.sh test    the same under Xvfb with the test bundle, which runs the tests and exits
set -eu
cd "$(dirname "$0")"
root=$PWD
home=$root/target/eclipse
mode=${1:-start}

mvn -B -q package -DskipTests
rm -rf "$home"
mkdir -p "$home/plugins" "$home/configuration" "$home/workspace" "$home/deps" "$home/wrap"
mvn -B -q -f 001_ZalraVik dependency:copy-dependencies -DoutputDirectory="$home/deps"
mv "$home"/deps/org.eclipse.osgi-3.18.200.jar "$home/"

# A fresh manifest around the classes of the given jars: wrap <name> <version> <jars...>
wrap() {
	local name=$1 version=$2 dir=$home/wrap/$1
	shift 2
	mkdir -p "$dir/classes"
	for j in "$@"; do (cd "$dir/classes" && unzip -qo "$home/deps/$j" -x 'META-INF/*' || [ $? = 11 ]); rm "$home/deps/$j"; done
	{
		echo "Manifest-Version: 1.0"
		echo "Bundle-ManifestVersion: 2"
		echo "Bundle-SymbolicName: $name"
		echo "Bundle-Version: $version"
		echo "DynamicImport-Package: *"
		echo "Export-Package: $(cd "$dir/classes" && find . -name '*.class' -printf '%h\n' | sort -u |
			sed 's#^\./##; s#/#.#g' | sed "s/.*/&;version=\"$version\"/" | paste -sd, | sed 's/,/,\n /g')"
	} > "$dir/MANIFEST.MF"
	jar cfm "$home/plugins/$name-$version.jar" "$dir/MANIFEST.MF" -C "$dir/classes" .
}
wrap org.apache.batik.css 1.16.0 batik-css-1.16.jar batik-util-1.16.jar batik-i18n-1.16.jar \
	batik-constants-1.16.jar batik-shared-resources-1.16.jar xmlgraphics-commons-2.7.jar \
	xml-apis-ext-1.3.04.jar commons-io-1.3.1.jar commons-logging-1.0.4.jar
wrap javax.annotation 1.3.5 jakarta.annotation-api-1.3.5.jar
wrap org.apache.commons.jxpath 1.3.0 commons-jxpath-1.3.jar
for j in "$home"/deps/*.jar; do
	unzip -p "$j" META-INF/MANIFEST.MF 2>/dev/null | grep -q '^Bundle-SymbolicName' && mv "$j" "$home/plugins/"
done
rm -rf "$home/deps" "$home/wrap"

# The plug-in as a folder, named as the actions expect it beside the workspace
folder=$(grep -o '/plugins/[^/"]*/' 001_ZalraVik/src/main/java/ZalraVik/buttons/SimuAction.java | head -1 | cut -d/ -f3)
plugin=$home/plugins/$folder
mkdir -p "$plugin"
cp -r 001_ZalraVik/META-INF 001_ZalraVik/plugin.xml 001_ZalraVik/target/classes/. 001_ZalraVik/target/lib "$plugin/"
for d in internal DEVSview cdmodelerFull SimServiceGUI DevsRegression; do
	for src in 001_ZalraVik/$d stubs/$d 002_simulation/target/$d; do [ -d "$src" ] && mkdir -p "$plugin/$d" && cp -r "$src/." "$plugin/$d/"; done
done
bundles=("$home"/plugins/*.jar "$plugin")
if [ "$mode" = test ]; then
	mkdir -p "$home/plugins/ZalraVik.tests"
	cp -r tests/META-INF tests/plugin.xml tests/target/classes/. tests/target/lib "$home/plugins/ZalraVik.tests/"
	[ -d tests/data ] && cp -r tests/data "$home/plugins/ZalraVik.tests/"
	bundles+=("$home/plugins/ZalraVik.tests")
fi

list=
for b in "${bundles[@]}"; do
	case $(basename "$b") in
		org.eclipse.equinox.common-*|org.apache.felix.scr-*|org.eclipse.equinox.event-*) s=@2:start;;
		org.eclipse.core.runtime-*) s=@start;;
		*) s=;;
	esac
	list="$list${list:+,}reference\\:file\\:$b$s"
done
cat > "$home/configuration/config.ini" <<INI
osgi.bundles=$list
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
osgi.instance.area=$home/workspace
INI

[ -d stubs ] && export PATH=$root/stubs:$PATH
cd "$home"
eclipse=(java ${JAVA_OPTS:-} -jar "$home/org.eclipse.osgi-3.18.200.jar" -configuration "$home/configuration" -data "$home/workspace" -consoleLog)
if [ "$mode" = test ]; then
	export NO_AT_BRIDGE=1
	xvfb-run -a -s "-screen 0 1280x1024x24" "${eclipse[@]}" 2>&1 | tee "$root/target/test.log"
	exit "${PIPESTATUS[0]}"
fi
"${eclipse[@]}"

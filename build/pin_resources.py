#!/usr/bin/env python3
"""Pins every resource in res/ to the id that the hand-written R.java gives it (aapt public.xml).

Usage: pin_resources.py R.java RES_DIR OUT_RES_DIR
Writes OUT_RES_DIR/values/public.xml for each resource that both res/ and R.java hold, and
OUT_RES_DIR/values/ids.xml declaring every R.id, so that each pinned id is defined.
"""
import os, re, sys
import xml.etree.ElementTree as ET

r_java, res_dir, out_dir = sys.argv[1:4]

ids = {}
kind = None
for line in open(r_java, encoding="utf-8"):
    m = re.search(r"static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.search(r"static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+)", line)
    if m and kind:
        ids[(kind, m.group(1))] = m.group(2)

present = set()
VALUE_TAGS = {"string-array": "array", "integer-array": "array", "array": "array"}
for folder in sorted(os.listdir(res_dir)):
    path = os.path.join(res_dir, folder)
    kind = folder.split("-")[0]
    for name in sorted(os.listdir(path)):
        if kind != "values":
            present.add((kind, name.split(".")[0]))
            continue
        for el in ET.parse(os.path.join(path, name)).getroot():
            tag = el.get("type") if el.tag == "item" else VALUE_TAGS.get(el.tag, el.tag)
            if tag == "declare-styleable":
                present.update(("attr", a.get("name")) for a in el if a.tag == "attr")
            elif tag and el.get("name"):
                present.add((tag, el.get("name").replace(".", "_")))

os.makedirs(os.path.join(out_dir, "values"), exist_ok=True)
with open(os.path.join(out_dir, "values", "ids.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for (kind, name) in sorted(ids):
        if kind == "id" and ("id", name) not in present:
            f.write('  <item type="id" name="%s" />\n' % name)
    f.write("</resources>\n")
with open(os.path.join(out_dir, "values", "public.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for (kind, name), value in sorted(ids.items()):
        if kind == "id" or (kind, name) in present:
            f.write('  <public type="%s" name="%s" id="%s" />\n' % (kind, name, value))
    f.write("</resources>\n")

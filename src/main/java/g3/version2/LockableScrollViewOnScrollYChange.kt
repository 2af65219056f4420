package g3.version2

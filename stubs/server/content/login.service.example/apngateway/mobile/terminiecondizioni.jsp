<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>Termini e condizioni</title></head>
<body><h1>Termini e condizioni</h1>
<p>L'uso dell'applicazione e dei suoi contenuti è soggetto a questi termini.</p>
<p><a href="it.repubblica.m://close">Chiudi</a></p>
</body></html>

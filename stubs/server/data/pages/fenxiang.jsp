<!DOCTYPE html>
<!-- Stand-in server page: a shared picture (AppConstants.SHARE_URL + the path the upload gave, under /files/). -->
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>和天气分享</title></head>
<body>
<h3>和天气</h3>
<p><img id="shared" alt="分享的图片" style="max-width:100%"></p>
<p><a href="download.jsp">下载和天气</a></p>
<script>
var m = /[?&]imgurl=([^&]*)/.exec(location.search);
if (m) { document.getElementById("shared").src = "/files/" + decodeURIComponent(m[1]); }
</script>
</body></html>

<!DOCTYPE html>
<!-- Stand-in server page: a shared video (AppConstants.SHARE_VIDEO_URL + the video's address). -->
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>和天气视频分享</title></head>
<body>
<h3>和天气视频</h3>
<p><video id="shared" controls style="max-width:100%"></video></p>
<p><a href="../download.jsp">下载和天气</a></p>
<script>
var m = /[?&]vurl=([^&]*)/.exec(location.search);
if (m) { document.getElementById("shared").src = decodeURIComponent(m[1]); }
</script>
</body></html>

# Writes an HTML report of an rcov data file:  generator.rb DATA_FILE OUTPUT_DIR [--rcov-version =VERSION]
# index.html lists each file with the share of its code lines that ran; each file gets a page of its lines.
require 'cgi'
require 'fileutils'

data_file, output_dir = ARGV[0], ARGV[1]
abort 'Usage: generator.rb DATA_FILE OUTPUT_DIR [--rcov-version =VERSION]' unless data_file && output_dir
rcov_version = ARGV[3].sub(/\A=/, '') if ARGV[2] == '--rcov-version' && ARGV[3]

# per file: its path and, per line, the type and hits; a line rcov inferred that never ran holds no code
files = []
File.open(data_file) do |data|
  while (path = data.gets)
    lines = Array.new(Integer(data.gets)) do
      type, hits = data.gets.split
      [type, Integer(hits)]
    end
    files << [path.chomp, lines]
  end
end

def code?(type, hits)
  !(type == 'INFERRED' && hits == 0)
end

def percent(covered, code)
  code == 0 ? '100%' : format('%d%%', (covered * 100.0 / code).round)
end

def page(title, body)
  "<html><head><meta charset=\"utf-8\"><title>#{CGI.escapeHTML(title)}</title><style>" \
  "td{padding:0 8px} .covered{background:#dfd} .uncovered{background:#fdd} pre{margin:0}</style></head>" \
  "<body><h1>#{CGI.escapeHTML(title)}</h1>#{body}</body></html>\n"
end

FileUtils.mkdir_p(output_dir)
rows = []
total_code = total_covered = 0
files.each do |path, lines|
  source = File.exist?(path) ? File.readlines(path) : []
  code = lines.count { |type, hits| code?(type, hits) }
  covered = lines.count { |type, hits| code?(type, hits) && type != 'NOT_COVERED' }
  total_code += code
  total_covered += covered
  name = path.gsub(/[^\w.]/, '_') + '.html'
  body = '<table>' + lines.each_with_index.map do |(type, hits), i|
    status = !code?(type, hits) ? '' : type == 'NOT_COVERED' ? 'uncovered' : 'covered'
    "<tr class=\"#{status}\"><td>#{i + 1}</td><td>#{code?(type, hits) ? hits : ''}</td>" \
    "<td><pre>#{CGI.escapeHTML(source[i].to_s.chomp)}</pre></td></tr>"
  end.join + '</table>'
  File.write(File.join(output_dir, name), page(path, body))
  rows << "<tr><td><a href=\"#{name}\">#{CGI.escapeHTML(path)}</a></td><td>#{lines.length}</td><td>#{code}</td>" \
          "<td>#{percent(covered, code)}</td></tr>"
end
rows << "<tr><td>Total</td><td></td><td>#{total_code}</td><td>#{percent(total_covered, total_code)}</td></tr>"
footer = rcov_version ? "<p>rcov #{CGI.escapeHTML(rcov_version)}</p>" : ''
File.write(File.join(output_dir, 'index.html'),
           page('Coverage', '<table><tr><th>File</th><th>Lines</th><th>Code lines</th><th>Covered</th></tr>' +
                            rows.join + '</table>' + footer))
